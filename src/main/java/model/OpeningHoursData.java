/*
 * Forms the top of the opening-hours structure: a "basic" weekday schedule, and an "advanced" part
 * that splits schedules into collection and delivery.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class OpeningHoursData {

    /**
     * Either part may be null when its key is absent.
     */
    @SerializedName("basic")
    private BasicOpeningHoursData basic;

    @SerializedName("advanced")
    private AdvancedOpeningHoursData advanced;

    public BasicOpeningHoursData getBasic() {
        return basic;
    }

    public void setBasic(BasicOpeningHoursData basic) {
        this.basic = basic;
    }

    public AdvancedOpeningHoursData getAdvanced() {
        return advanced;
    }

    public void setAdvanced(AdvancedOpeningHoursData advanced) {
        this.advanced = advanced;
    }

}
