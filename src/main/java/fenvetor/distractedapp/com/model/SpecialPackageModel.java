/*
 * Describes one package as AppRepo.getSpecialPackages builds it: an id with underscores stripped
 * and lowercased, its config key as the name, an unlimited flag, and a lowercased list of team
 * keys. The setter keeps the team list by reference and does not copy it.
 */
package fenvetor.distractedapp.com.model;

import java.util.List;

/*
 * Special Package Model
 * */
public class SpecialPackageModel {
    private String _packageId;
    private String _packageName;
    private boolean _isUnlimited;
    private List<String> _teams;

    public String getPackageId() {
        return _packageId;
    }
    public void setPackageId(String packageId) {
        _packageId = packageId;
    }

    public String getPackageName() {
        return _packageName;
    }
    public void setPackageName(String packageName) {
        _packageName = packageName;
    }

    public boolean getIsUnlimited() {
        return _isUnlimited;
    }
    public void setIsUnlimited(boolean isUnlimited) {
        _isUnlimited = isUnlimited;
    }

    public List<String> getTeams() {
        return _teams;
    }
    public void setTeams(List<String> teams) {
        _teams = teams;
    }
}
