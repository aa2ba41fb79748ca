/*
 * Stores the signed-in user's first and last names, party identifier, username and a
 * password-change flag, each filled and read through a plain setter and getter.
 */
package com.ixvoza.mCare.model;

/**
 * UserProfile corresponds with the user session providing basic information about the person using the app
 */
public class UserProfile
{
    /**
     * All fields are protected, so subclasses can read them directly without the getters.
     */
    protected String                firstName;
    protected String                lastName;
    protected String                partyID;
    /**
     * Defaults to false when never set, and isPasswordChange reports it as stored.
     */
    protected boolean               passwordChange;
    protected String                username;

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getPartyID()
    {
        return partyID;
    }

    public String getUsername()
    {
        return username;
    }

    public boolean isPasswordChange()
    {
        return passwordChange;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setPartyID(String partyID)
    {
        this.partyID = partyID;
    }

    public void setPasswordChange(boolean passwordChange)
    {
        this.passwordChange = passwordChange;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }
}
