package mn.mta.vatps.dto;

/**
 * The user that the oauth checks answer with, read by Gson.
 */
public class UserProfile {

    private String login_name;

    public String getLogin_name() {
        return login_name;
    }
}
