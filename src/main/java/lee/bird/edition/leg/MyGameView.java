/*
 * Extends OffersWebView without adding or overriding anything, so it behaves exactly like its
 * parent class.
 */
package lee.bird.edition.leg;

import com.jiandaocheat.OffersWebView;

public class MyGameView extends OffersWebView{
	
}
