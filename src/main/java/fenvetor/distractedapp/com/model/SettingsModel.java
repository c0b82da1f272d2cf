/*
 * Holds one user setting, cheerleader mode, as a boxed Boolean that stays null until set.
 */
package fenvetor.distractedapp.com.model;

/*
 * Settings model object
 * */
public class SettingsModel {
    private Boolean cheerLeaderMode;

    public void setCheerLeaderMode(Boolean cheerLeaderMode) {
        this.cheerLeaderMode = cheerLeaderMode;
    }

    public Boolean getCheerLeaderMode() {
        return  this.cheerLeaderMode;
    }

}
