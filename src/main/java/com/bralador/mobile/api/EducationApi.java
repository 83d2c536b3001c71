/*
 * Declares three fetch calls that return void and throw no checked exceptions.
 */
package com.bralador.mobile.api;

public interface EducationApi
{
    public void getEducationPlaylist();
    public void getVideoDisclosures();
    public void getHowToVideoPlaylist();
}
