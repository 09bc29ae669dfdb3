/*
 * Three consent-view callbacks; onAgreeConcents carries a map of the accepted consent ids.
 */
package utilities;

import java.util.HashMap;

public interface GDPRConcentCallback {

    void onCancelConcent();

    void onAgreeConcents(HashMap<Integer, Integer> consentStatusMap);

    void onCancelConcentView();
}
