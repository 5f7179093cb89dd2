package de.vw.exam.client.utilities.util.user;

/**
 * Stand-in for the product's user record (see {@link Login}): the user's name only.
 */
public class UserInfo {

    private final String name;

    /**
     * @param name the user's name
     */
    public UserInfo(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
