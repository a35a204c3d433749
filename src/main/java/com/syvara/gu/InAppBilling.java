/*
 * Connects the app to Google Play Billing and passes product prices and purchases to native code
 * through the native receivedIAPData and piap methods. Native code starts purchases and consumes
 * through the static sPurchase and sConsume entry points. The constructor stores itself as the
 * shared instance and connects at once. When the connection flag is false, purchase reconnects and
 * the setup callback then retries that purchase. Each Play Billing call answers on a listener, so
 * results reach native code later and not through return values.
 */
package com.syvara.gu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class InAppBilling
{
	/**
	 * Built on the first connect and reused by later reconnects; every query, acknowledge, consume
	 * and billing flow goes through it.
	 */
	private BillingClient billingClient;
	/**
	 * Set true only by a successful setup callback and cleared on disconnect or close; while it is
	 * false, purchase starts a connection instead of querying.
	 */
	private boolean billingClientIsConnected = false;

	/**
	 * Applies only to owned purchases restored by getProducts; purchases reported to the update
	 * listener are acknowledged whatever this holds.
	 */
	public static boolean autoAcknowledge = true;
	public static ArrayList<String> productSKUs;

	// instantiated and maintained in constructor
	private static InAppBilling instance;

	// passed to the billing flow as the obfuscated account id
	static String requestedPayload = "";

	/**
	 * Requires an InAppBilling to have been constructed, since it calls through instance. Returns
	 * -2 while a connection is being opened, in which case the purchase follows once setup
	 * succeeds, and -1 once the product query has been sent.
	 */
	static int sPurchase(String sku, String payload)
	{
		return instance.purchase(sku, payload);
	}

	/**
	 * Forwards a purchase token to consumePurchase on the shared instance, so it also needs the
	 * constructor to have run first.
	 */
	static int sConsume(String skuToken)
	{
		return instance.consumePurchase(skuToken);
	}


	/**
	 * Used to build the BillingClient and to reach the UI thread in showErrorAlert; purchase and
	 * the connection alert use AppInfo.mainActivity instead.
	 */
	Activity activity;

	/**
	 * Setting the static instance before connecting lets the static entry points work right away;
	 * the empty SKU means no purchase waits on this first connection.
	 */
	public InAppBilling(Activity activity)
	{
		instance = this;
		this.activity = activity;

		if(productSKUs == null)
		{
			productSKUs = new ArrayList<String>();
		}
		connectToBillingService("");
	}

	/**
	 * Starts an asynchronous connection, reusing any client already built. When a SKU is passed it
	 * is bought once setup succeeds, or an alert is shown if setup fails. Returns at once; the
	 * connected flag changes only in the callback.
	 */
	public void connectToBillingService(String skuToPurchaseWhenConnected){

		if(billingClient == null)
		{
			// A cancel reaches native code as piap with two empty strings. Each PURCHASED item is
			// passed with its JSON and signature, then acknowledged if it is not already. Pending
			// purchases are not passed on, and neither are error codes that arrive with no list.
			final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
					int responseCode = billingResult.getResponseCode();

					if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
					{
						// user cancelled the purchase
						piap("","");
						return;
					}


					if (purchases != null) {

						for (Purchase purchase : purchases) {
							// check each purchase in that list

							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {



								// pass json to GU
								piap(purchase.getOriginalJson(), purchase.getSignature());

								// acknowledge the purchase
								if (!purchase.isAcknowledged()) {


									// Runs whatever autoAcknowledge holds; the listener does
									// nothing with the result.
									AcknowledgePurchaseParams acknowledgePurchaseParams =
											AcknowledgePurchaseParams.newBuilder()
													.setPurchaseToken(purchase.getPurchaseToken())
													.build();
									billingClient.acknowledgePurchase(acknowledgePurchaseParams,
											new AcknowledgePurchaseResponseListener() {
												public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

												}
											});
								}
							}

						}
					}
				}
			};

			// make foreground billing client if it's not yet done
			billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
		}

		// connect to billing service
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				// Only an OK response marks the client connected; any other code leaves the flag
				// false, so the next purchase call tries to connect again.
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					billingClientIsConnected = true;

					if(skuToPurchaseWhenConnected != "") {

						// purchase the item that was requested before the connection was up
						InAppBilling.this.purchase(skuToPurchaseWhenConnected, requestedPayload);
					}
				}
				else {

					// Only a connection started for a purchase shows the alert; the constructor's
					// connect, which passes an empty SKU, fails without one.
					if(skuToPurchaseWhenConnected != "")
					{
						// we want to purchase but the connection didn't work. Alert, don't get too annoying
						AppInfo.mainActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Dialogs have to be created on the UI thread, hence the
								// runOnUiThread wrapper around this builder.
								new AlertDialog.Builder(AppInfo.mainActivity)
										.setTitle("Could not connect to the Play Store")
										.setMessage("Make sure you are connected to the internet and have a Play Store account set up.")
										.setNegativeButton(android.R.string.ok, null)
										.setIcon(android.R.drawable.ic_dialog_alert).show();
							}

						});
					}
				}
			}
			@Override
			public void onBillingServiceDisconnected() {

				billingClientIsConnected = false;
				// Try to restart the connection on the next request to
				// Google Play by calling the startConnection() method.
			}
		});


	}

	// consume
	public int consumePurchase(String token)
	{
		// With no client the request is dropped. The consume otherwise runs asynchronously, and
		// its outcome is not passed back to the caller.
		if(billingClient != null) {

			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(token)
							.build();

			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

					billingResult.getResponseCode();
				}
			};
			billingClient.consumeAsync(consumeParams, listener);


		}

		// The same 9999 comes back in both cases, so the caller cannot tell from it whether the
		// consume was sent.
		return 9999;
	}

	public void getProductsNew(final String[] productIDs)
	{

		List<String> products = new ArrayList<>();
		for (int i = 0; i < productIDs.length; i++) {
			products.add(productIDs[i]);
		}

	}

	/**
	 * A plain ID names an in-app product and productID/basePlanID names a subscription base plan.
	 * Pass 0 handles IDs without a slash and pass 1 those with one, each as its own asynchronous
	 * query. Each price is reported through receivedIAPData, then owned purchases are restored
	 * through piap. Expects the client to have been built by the constructor and does not check
	 * the connection flag.
	 */
	public void getProducts(final String[] productIDs)
	{
		// do the in app first
		for(int pass = 0; pass < 2;pass++)
		{

			List<QueryProductDetailsParams.Product> products = new ArrayList<>();

			// get items so we know their prices and billing period


			Set<String> productIDSet = new TreeSet<String>();

			for (int i = 0; i < productIDs.length; i++) {
				String productID = productIDs[i];

				// we do in-app first, then subs
				if(productID.contains("/") == (pass == 1) )
				{
					// extract just the id out of productid/basePlanID
					if (productID.contains("/")) {
						// Example: "premium/monthly" and "premium/yearly" both become "premium";
						// the set lets only the first add it, so the product is queried once and
						// both base plans come back in its offer list.
						productID = productID.substring(0, productID.indexOf("/"));
					}

					if(!productIDSet.contains(productID))
					{

						// The type is taken from the untrimmed ID, so slash IDs are queried as
						// SUBS and plain ones as INAPP.
						products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productID).setProductType(productIDs[i].contains("/")? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build());
						productIDSet.add(productID);
					}

				}
			}

			// A pass with no matching IDs sends no query, so owned purchases are restored only
			// from passes that had products.
			if(products.size() > 0) {

				final QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder().setProductList(products).build();

				billingClient.queryProductDetailsAsync(query,
						new ProductDetailsResponseListener() {
							@Override
							public void onProductDetailsResponse(
									BillingResult billingResult,
									List<ProductDetails> prodDetailsList) {
								// A failed query reports no prices and also skips the restore of
								// owned purchases below.
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && prodDetailsList != null) {

									for (ProductDetails details : prodDetailsList) {

										String productID = details.getProductId();

										if (details.getProductType().equals(BillingClient.ProductType.INAPP)) {
											ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();

											// In-app prices are reported under the bare product ID
											// with an empty billing period.
											InAppBilling.receivedIAPData(productID, oneTimePurchaseOfferDetails.getFormattedPrice(), "");
										} else if (details.getProductType().equals(BillingClient.ProductType.SUBS)) {
											List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = details.getSubscriptionOfferDetails();

											// Each pricing phase of each offer is reported under
											// the same productID/basePlanID key, so native code
											// can receive several prices for one key.
											for (ProductDetails.SubscriptionOfferDetails detail : subscriptionOfferDetailsList) {

												String offerID = detail.getOfferId();
												String baseID = detail.getBasePlanId();

												ProductDetails.PricingPhases pricingPhases = detail.getPricingPhases();
												List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();

												for (ProductDetails.PricingPhase pricePhase : pricingPhaseList) {
													// ISO 8601 period such as "P1M"
													String billingPeriod = pricePhase.getBillingPeriod();

													// Only one-year and one-month periods are turned
													// into words; others such as "P1W" or "P3M" reach
													// native code as the raw ISO 8601 string.
													if (billingPeriod.equals("P1Y"))
														billingPeriod = "year";
													if (billingPeriod.equals("P1M"))
														billingPeriod = "month";
													InAppBilling.receivedIAPData(productID + "/" + baseID, pricePhase.getFormattedPrice(), billingPeriod);
												}
											}
										}
									}

									// Shared by both purchase queries below. On each OK result it
									// passes PURCHASED items to piap, as the update listener does,
									// but acknowledges them only when autoAcknowledge is set.
									final PurchasesResponseListener listenerPurchase = new PurchasesResponseListener() {
										public void onQueryPurchasesResponse(
												BillingResult billingResult, List<Purchase> purchases) {
											// pass owned purchases on to GU
											int result = billingResult.getResponseCode();

											if (result == BillingClient.BillingResponseCode.OK) {

												// Pending purchases are skipped, and so is the
												// purchase whose order ID equals the fixed string
												// compared below.
												for (Purchase purchase : purchases) {
													// check each purchase in that list

													if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
															!purchase.getOrderId().equals("GPA.3372-1355-5338-83182"))
													{
														// pass json to GU
														piap(purchase.getOriginalJson(), purchase.getSignature());

														// acknowledge the purchase
														if (autoAcknowledge && !purchase.isAcknowledged()) {

															AcknowledgePurchaseParams acknowledgePurchaseParams =
																	AcknowledgePurchaseParams.newBuilder()
																			.setPurchaseToken(purchase.getPurchaseToken())
																			.build();
															billingClient.acknowledgePurchase(acknowledgePurchaseParams,
																	new AcknowledgePurchaseResponseListener() {
																		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

																		}
																	});
														}

													}

												}
											}
											else
											{
												handleBillingError(billingResult.getResponseCode());
											}
										}
									};


									// also query existing purchases
									billingClient.queryPurchasesAsync(
											QueryPurchasesParams.newBuilder()
													.setProductType(BillingClient.ProductType.INAPP)
													.build(),
											listenerPurchase
									);

									// The two queries answer independently and in any order.
									// Because this block runs in each pass's callback, owned
									// purchases can be reported more than once when both in-app
									// and subscription IDs were given.
									billingClient.queryPurchasesAsync(
											QueryPurchasesParams.newBuilder()
													.setProductType(BillingClient.ProductType.SUBS)
													.build(),
											listenerPurchase
									);
								} else {
									handleBillingError(billingResult.getResponseCode());
								}
							}
						});
			}
		}

	}

	private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

	private static String getRandomString(int sizeOfRandomString)
	{
		Random random=new Random();
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<sizeOfRandomString;++i)
			sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
		return sb.toString();
	}

	/**
	 * These five values are joined with dashes into the s2 parameter of the report sent by
	 * showErrorAlert.
	 */
	static int bindResDbg1;
	static int bindResDbg2;
	static int bindResDbg3;
	static int bindResDbg4;
	static int bindResDbg5;

	/**
	 * Shows the message in a dialog on the activity's UI thread. Separately, it sends the message
	 * and the debug values as a GET through Network.startDownload with dlid -1. Both run later, so
	 * this returns before either completes.
	 */
	public void showErrorAlert(String message){

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("Error")
						.setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.show();
			}
		});

		// report the error to the server
		try{

			// Example: values 1, 0, 0, 0 and 7 give "1-0-0-0-7".
			String debugStr = Integer.toString(bindResDbg1) + "-"+	Integer.toString(bindResDbg2) + "-"	+Integer.toString(bindResDbg3) + "-"+Integer.toString(bindResDbg4) + "-"+Integer.toString(bindResDbg5);

			String url = "";
			// URLEncoder.encode cannot take null, so the literal text null is sent in that case.
			if(message != null)
			{
				url = "https://reports.example/ge?ak=" + AppInfo.AppName + "&s=" + URLEncoder.encode(message, "UTF-8") + "&s2=" + debugStr;
			}
			else
			{
				url = "https://reports.example/ge?ak=" + AppInfo.AppName + "&s=" + "null" + "&s2=" + debugStr;
			}
			Network.startDownload(url, -1);
		}
		catch(Exception e)
		{

		}

	}

	// implemented in native code
	public static native int receivedIAPData(String productID,String price, String billingPeriod);
	/**
	 * Receives a purchase's original JSON and signature, or two empty strings when the user
	 * cancels a flow.
	 */
	public static native void piap(String jsonAllParams, String signature);


	public int purchase(final String skuFull, final String requestedPayload)
	{
		Log.d("iab","purchase: " + skuFull);

		InAppBilling.requestedPayload = requestedPayload;

		if(!billingClientIsConnected){
			connectToBillingService(skuFull);
			return -2;
		}

		// format is productID/basePlanID for subscriptions

		List<QueryProductDetailsParams.Product> listOfproducts = new ArrayList<>();

		String productID = skuFull;

		// extract just the id out of productid/basePlanID
		if(skuFull.contains("/"))
		{
			// Example: "premium/monthly" queries product "premium" as SUBS, while "coins100" is
			// queried unchanged as INAPP.
			productID = skuFull.substring(0, skuFull.indexOf("/"));
		}

		listOfproducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productID).setProductType(skuFull.contains("/")? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build());

		QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder().setProductList(listOfproducts).build();

		// Captured for the callback, which rebuilds productID/basePlanID to pick the matching
		// offers.
		final String productIDFinal = productID;
		billingClient.queryProductDetailsAsync(query, new ProductDetailsResponseListener() {

			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
						productDetailsList != null && !productDetailsList.isEmpty()) {

					// Only one product was queried, so the first entry is the one to buy.
					ProductDetails productDetailsToBeAdded = productDetailsList.get(0);

					// wrap both subscription and in app in the ProductDetailsParams needed for flowparams
					AppInfo.mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// launchBillingFlow is called from the main thread here, which is why
							// this body is wrapped in runOnUiThread.
							List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();

							// subscriptions need the offer token of the matching base plan
							if (!skuFull.contains("/")) {
								paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
										.setProductDetails(productDetailsToBeAdded)
										.build());
							}
							else
							{
								List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetailsToBeAdded.getSubscriptionOfferDetails();

								for (ProductDetails.SubscriptionOfferDetails detail : subscriptionOfferDetailsList) {

									String basePlanID = detail.getBasePlanId();

									// For "premium/monthly", each offer whose base plan ID is
									// "monthly" adds its offer token.
									if(skuFull.equals(productIDFinal + "/" + basePlanID))
									{
										paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(productDetailsToBeAdded)
												.setOfferToken(detail.getOfferToken())
												.build());
									}
								}
							}

							// The outcome of the flow arrives in the update listener, not in the
							// result below.
							BillingFlowParams billingFlowParams =
									BillingFlowParams.newBuilder()
											.setProductDetailsParamsList(paramsList).setObfuscatedAccountId(InAppBilling.requestedPayload)
											.build();

							// Launch the billing flow
							BillingResult result = billingClient.launchBillingFlow(AppInfo.mainActivity, billingFlowParams);
							int responseCode = result.getResponseCode();
							// A failure to launch is only logged, and native code receives no piap
							// call for it.
							if(responseCode != BillingClient.BillingResponseCode.OK)
							{
								Log.e("iab", "Billing flow failed: " + result.getDebugMessage());
							}

						}
					});

				} else {
					// Handle errors
					Log.e("iab", "Product details query failed or product not found.");
				}
			}
		});
		// Returned as soon as the query is queued, before the user sees any flow.
		return -1;
	}

	// billing errors are ignored
	private void handleBillingError(int responseCode) {
	}

	/**
	 * Ends the connection only if setup had succeeded. The client object is kept and the flag
	 * cleared, so a later purchase goes through the connect path again.
	 */
	public void close() {
		if (this.billingClient != null && billingClientIsConnected) {
			this.billingClient.endConnection();
			this.billingClientIsConnected = false;
		}
	}
}
