/*
 * Plain holder for two public strings, play and dtmf, with no behaviour.
 */
package com.galvetix.pbx.fw.route;

public class GuidanceAction
{
    public String play;
    public String dtmf;
}
