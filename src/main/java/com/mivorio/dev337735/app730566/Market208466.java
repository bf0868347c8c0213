/*
 * Opens the store page named by the Market208466_sublink resource, choosing the link form by
 * device. The first vendor branch turns the sublink into an app id and shows a toast when none
 * results; the second asks FeatureChecker for a link and does nothing when it is empty. Other
 * devices get a market: link with a web fallback. Each successful branch logs a Market event with
 * the link and store name, and the event is always ended and flushed, even when nothing opened.
 */
package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.widget.Toast;

public class Market208466
{
    // Opens the market sublink in the store that fits the device
    public void runIntent(Context context)
    {
    	Context appContext = context.getApplicationContext();
    	String subLink = appContext.getResources().getString(R.string.Market208466_sublink);
    	
    	if (FeatureChecker.isAmazonDevice())
    	{
    		String asin = FeatureChecker.toAmazonAppId(subLink);
    		
    		if (asin.length() > 0)
    		{
    			// Build the Amazon Appstore link with a web fallback
    			String link = "amzn://apps/" + asin;
    			FeatureChecker.openUrlWithFallback(context, link, "http://www.amazon.com/gp/mas/dl/" + asin);
    			Analytics.trackEvent("Market", link, null);
    			Analytics.putEventParameter("Market", "Amazon");
    			Analytics.sendEventParameters();
    		}
    		else
        		Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
    	}
    	else if (FeatureChecker.isSamsungDevice())
		{
    		String link = FeatureChecker.getSamsungAppsLink(context, subLink);
    		
			if (link != null && !link.equals(""))
			{
				FeatureChecker.openUrlWithFallback(context, link, link);
	    		Analytics.trackEvent("Market", link, null);
	    		Analytics.putEventParameter("Market", "Samsung Apps");
	    		Analytics.sendEventParameters();
			}
		}
    	else
    	{
    		String url = "market://" + subLink;
    		String fallbackUrl;
    		
    		// A sublink starting with details? or developer? gets the apps path over http, one
    		// starting with dev? gets the apps path over https, and anything else goes under the
    		// store root over http.
    		if (subLink.startsWith("details?") || subLink.startsWith("developer?"))
    			fallbackUrl = "http://play.google.com/store/apps/" + subLink;
    		else if (subLink.startsWith("dev?"))
    			fallbackUrl = "https://play.google.com/store/apps/" + subLink;
    		else
    			fallbackUrl = "http://play.google.com/store/" + subLink;
    		
    		FeatureChecker.openUrlWithFallback(context, url, fallbackUrl);
    		Analytics.trackEvent("Market", url, null);
    		Analytics.putEventParameter("Market", "Google Play");
    		Analytics.sendEventParameters();
    	}
		
		Analytics.endEvent("Market");
    	Analytics.flush();
    }
}
