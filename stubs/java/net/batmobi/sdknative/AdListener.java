// Stand-in for the BatMobi native ad SDK: the listener a load reports to.
package net.batmobi.sdknative;

import java.util.List;

public interface AdListener {
    void onParseError(String errorMsg);

    void onAdLoadSuccess(List<Offer> offers);

    void onAdLoadFail(int errorCode);
}
