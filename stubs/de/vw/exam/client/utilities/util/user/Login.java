package de.vw.exam.client.utilities.util.user;

/**
 * Stand-in for the product's sign-in service, which cannot be had here: nobody signs in, the user
 * is the user of this machine's session ({@code System.getProperty("user.name")}).
 */
public final class Login {

    private static final Login INSTANCE = new Login();

    private Login() {
    }

    /**
     * @return the sign-in
     */
    public static Login instance() {
        return INSTANCE;
    }

    /**
     * @return the signed-in user: this machine's user
     */
    public UserInfo getUserInfo() {
        return new UserInfo(System.getProperty("user.name")); //$NON-NLS-1$
    }
}
