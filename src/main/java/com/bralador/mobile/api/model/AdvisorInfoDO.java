/*
 * Carries an advisor's contact and address details as public string fields, added to those of
 * GridBaseDO.
 */
package com.bralador.mobile.api.model;

public class AdvisorInfoDO extends GridBaseDO
{
    public String website;
    public String phone;
    public String fax;
    public String contact;
    public String email;
    public String street;
    public String city;
    public String state;
    public String country;
    public String zip;
    public String name;
}
