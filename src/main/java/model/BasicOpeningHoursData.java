/*
 * Maps a JSON object with one key per weekday, MON through SUN, to a list of strings for each day.
 * It has the same shape as the collection and delivery schedules but is used on its own.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasicOpeningHoursData {

    /**
     * A day whose key is absent stays null rather than empty, so readers must handle both null and
     * an empty list.
     */
    @SerializedName("MON")
    private ArrayList<String> MON;

    @SerializedName("TUE")
    private ArrayList<String> TUE;

    @SerializedName("WED")
    private ArrayList<String> WED;

    @SerializedName("THU")
    private ArrayList<String> THU;

    @SerializedName("FRI")
    private ArrayList<String> FRI;

    @SerializedName("SAT")
    private ArrayList<String> SAT;

    @SerializedName("SUN")
    private ArrayList<String> SUN;

    /**
     * The getters hand out the live list, not a copy, and the setters replace it by reference.
     */
    public ArrayList<String> getMON() {
        return MON;
    }

    public void setMON(ArrayList<String> MON) {
        this.MON = MON;
    }

    public ArrayList<String> getTUE() {
        return TUE;
    }

    public void setTUE(ArrayList<String> TUE) {
        this.TUE = TUE;
    }

    public ArrayList<String> getWED() {
        return WED;
    }

    public void setWED(ArrayList<String> WED) {
        this.WED = WED;
    }

    public ArrayList<String> getTHU() {
        return THU;
    }

    public void setTHU(ArrayList<String> THU) {
        this.THU = THU;
    }

    public ArrayList<String> getFRI() {
        return FRI;
    }

    public void setFRI(ArrayList<String> FRI) {
        this.FRI = FRI;
    }

    public ArrayList<String> getSAT() {
        return SAT;
    }

    public void setSAT(ArrayList<String> SAT) {
        this.SAT = SAT;
    }

    public ArrayList<String> getSUN() {
        return SUN;
    }

    public void setSUN(ArrayList<String> SUN) {
        this.SUN = SUN;
    }
}
