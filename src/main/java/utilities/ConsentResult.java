/*
 * Single-method callback taking a string result; AppConstants keeps one shared instance in
 * mConsentResult.
 */
package utilities;

public interface ConsentResult {
    void consentClick(String result);
}
