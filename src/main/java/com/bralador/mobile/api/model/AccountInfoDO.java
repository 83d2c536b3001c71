/*
 * Holds an account's profile as public fields, including approval flags, contact details and owner
 * type. It derives a classification from authSegment by exact string match, and an IRA check by
 * looking up ownerType.code in a fixed code list.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class AccountInfoDO
{
    // Owner type codes that identify IRA accounts
    public static final List<String> IRA_CONTRIBUTION_CODES = Lists.newArrayList("I", "IB", "IE", "IH",
                                                                                "IL", "IM", "IO", "IP",
                                                                                "IR", "IS", "IT", "IX",
                                                                                "IY", "IZ");

    /**
     * Non-static inner class, so creating one needs an enclosing AccountInfoDO instance; the same
     * holds for the two classes below.
     */
    public class UserPhoneNumberDO
    {
        public String evening;
        public String daytime;
    }

    public class UserAddressDO
    {
        public String zip;
        public String state;
        public String city;
        public String country;
    }

    public class OwnerTypeDO
    {
        public String code;
        public String description;
    }

    public String accountId;
    public String accountName;
    public String authSegment;
    public String acl;
    public boolean employeeAccount;
    public boolean forexApproved;
    public boolean futuresApproved;
    public boolean marginApproved;
    public UserPhoneNumberDO phoneNumbers;
    public UserAddressDO physicalAddress;
    public OwnerTypeDO ownerType;
    public List<String> emailList;
    public boolean partial;

    public boolean isOrange()
    {
        // Calling equals on the literal makes a null authSegment return false instead of throwing.
        return "ADVNCED".equals(authSegment);
    }

    public boolean isGreen()
    {
        return "AMER".equals(authSegment);
    }

    public boolean isAmerivest()
    {
        return "DMM".equals(authSegment);
    }

    /**
     * Reads ownerType.code, so ownerType must be set first or this throws NullPointerException; a
     * null code returns false.
     */
    public boolean isIRAAccount()
    {
        return IRA_CONTRIBUTION_CODES.contains(ownerType.code);
    }
}
