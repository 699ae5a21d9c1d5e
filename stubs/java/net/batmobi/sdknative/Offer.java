// Stand-in for the BatMobi native ad SDK: an ad offer. The stand-in never makes one.
package net.batmobi.sdknative;

public class Offer {
    public int id;
    public String pkg;
    public String name;
    public String iconUrl;
    public String clickUrl;
}
