/*
 * Builds the premium/unlock settings screen and drives in-app billing for it through the anjlab
 * BillingProcessor. The activity creates the fragment, then gives it a BillingProcessor whose
 * callbacks go to that fragment. It also routes activity results to the processor. In onCreate the
 * fragment trims the preference tree to what applies: trials, alternative unlock routes, unlock
 * codes, the single-feature purchase and the subscriptions. It wires click handlers that start
 * purchases or unlocks and then call onAppSettingChanged. Only after onBillingInitialized does it
 * fill in store prices and add bundle offers. Unlock state lives in baseSettingsData.mAppSettings
 * and in the shared preferences from Tools.getSettings.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.BundleInfo;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.OnPreferenceClickListenerInApp;
import com.gallatra.gentlewakeup.Tools.OnUnlockedListener;
import com.gallatra.gentlewakeup.Tools.SendToFriendsResponse;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PremiumPreferenceActivity extends BaseSettingsActivity {

    /**
     * Kept so onActivityResult can reach the fragment's BillingProcessor.
     */
    PremiumFragment prefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefFragment = new PremiumFragment();
        addSettingsFragment(prefFragment, savedInstanceState);
        // bp is assigned after the fragment is added. Inside the fragment, bp is used only from
        // click handlers, billing callbacks, onActivityResult and onDestroy, not while preferences
        // are built.
        prefFragment.bp = new BillingProcessor(this, Tools.billingProcessorLicenseKey, prefFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing flow results are consumed by the processor first; only results it does not claim
        // reach the default handling.
        if (!(prefFragment.bp.handleActivityResult(requestCode, resultCode, data)))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public static class PremiumFragment extends BaseSettingsFragment implements BillingProcessor.IBillingHandler {

        /**
         * Shared by the purchase/subscribe click handlers, restore, price lookup in
         * setPurchaseDetails and bundle setup; released in onDestroy.
         */
        BillingProcessor bp;
        AppEventsLogger facebookLogger;
        /**
         * True when no specific in-app product was passed in baseSettingsData. In that case the
         * single-feature section and trials are dropped, and every bundle is considered in
         * onBillingInitialized.
         */
        boolean noShowSingleFeature;
        Preference unlockAllFutureMonthly;
        Preference unlockAllFutureYearly;
        Preference unlockFunctionOnly;
        Preference proVersion;
        Preference testExtension;
        /**
         * Receives Facebook SDK activity results forwarded from onActivityResult after the billing
         * processor declines them.
         */
        CallbackManager callbackManager = CallbackManager.Factory.create();
        PreferenceCategory purchaseBundleCategory;
        /**
         * Starts empty. onCreate sets it to the passed product id, and to its discount variant
         * when a discount applies. It is the id used for purchase, trial unlocks, price lookup and
         * event logging.
         */
        String productIDWithDiscounts = "";

        /**
         * Shows a two-step dialog: the neutral button opens the given store page with ACTION_VIEW,
         * and the positive button opens a mail composer. The mail has the store name in a
         * prefilled subject and body, so a free unlock code can be requested.
         */
        public void alternativeStore(final String unlockKey, final String storeName, final String downloadURL) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Download the app again from " + storeName + " and receive a free unlock code for premium functions.");
            alert.setCancelable(true);

            alert.setNeutralButton("1.Download", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
                }
            });
            alert.setPositiveButton("2." + context.getString(R.string.sendMail), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The whole subject and body are packed into a mailto URI, so the store name
                    // ends up in both.
                    intent.setData(Uri.parse("mailto:store@mail.example?subject=" + storeName + " unlock&body=Hi, I have downloaded the app from " + storeName + " and would like to get a free unlock code for it."));
                    startActivity(intent);
                }
            });

            alert.create().show();
        }

        /**
         * Removes one option from the extension chooser by its value key. The same index is
         * removed from both parallel lists so entries and values stay aligned. The key must be
         * present: otherwise indexOf returns -1 and remove throws.
         */
        void removeEntry(String data) {
            int position = testExtensionValues.indexOf(data);
            testExtensionEntries.remove(position);
            testExtensionValues.remove(position);
        }

        /**
         * Parallel to testExtensionEntries: the item index chosen in the dialog is looked up here
         * to decide which unlock route runs.
         */
        ArrayList<String> testExtensionValues;
        ArrayList<String> testExtensionEntries;

        @Override
        public void updateUI() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // All findPreference calls below depend on the keys defined in this XML.
            addPreferencesFromResource(R.xml.pref_premium);

            if (baseSettingsData.mInAppInfo != null) {
                // Prefixes the screen title with the product's title, e.g. a feature title
                // followed by the existing activity title.
                activity.setTitle(baseSettingsData.mInAppInfo.title + activity.getTitle());
                productIDWithDiscounts = baseSettingsData.mInAppInfo.productId;
            }

            // When a discount is active for this product, the id is swapped for its discount
            // variant. Purchases and price display then target the discounted listing.
            if (baseSettingsData.mAppSettings.hasDiscount(productIDWithDiscounts, Tools.getSettings(context)))
                productIDWithDiscounts = baseSettingsData.mAppSettings.addDiscountID(productIDWithDiscounts);

            facebookLogger = AppEventsLogger.newLogger(context);
            // Logs a view of the purchase screen together with installation days and the product
            // id.
            Tools.logInstallDaysAndProductId(context, "my_view_purchase", Tools.productIDForFirebaseEvent(productIDWithDiscounts), facebookLogger);

            // Copied into ArrayLists because Arrays.asList lists are fixed-size and removeEntry
            // must shrink them.
            testExtensionValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.testExtensionValues)));
            testExtensionEntries = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.testExtensionEntries)));

            // The second operand compares two fixed strings and is false, so this entry is removed
            // unless the default locale's language is Korean.
            if (!(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) || "Play Store".equals("ONE store")) {
                removeEntry("unlockByOneStore");
            }

            // Likewise, this entry stays only when the default locale's language is Chinese.
            if (!(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) || "Play Store".equals("Xiaomi Mi store")) {
                removeEntry("unlockByMiStore");
            }

            // The translation-help option is listed only when Tools reports that translations are
            // needed.
            if (!Tools.translationHelpNeeded())
                removeEntry("translation");

            PreferenceGroup testThreeDaysCategory = (PreferenceGroup) findPreference("testThreeDaysCategory");

            // The && chain below relies on short-circuiting: once noShowSingleFeature is false,
            // mInAppInfo is non-null, so its productId can be read safely.
            noShowSingleFeature = baseSettingsData.mInAppInfo == null;
            // trials are only offered for a single feature other than no-ads that has no discount
            boolean featureCanBeTested = !noShowSingleFeature  && !baseSettingsData.mAppSettings.removeAnyDiscountID(baseSettingsData.mInAppInfo.productId).equals(
                    baseSettingsData.mAppSettings.PRODUCT_NOADS.productId) &&
                    !baseSettingsData.mAppSettings.hasDiscount(productIDWithDiscounts, Tools.getSettings(context));
            // The three-day trial is also withdrawn when getEndDate returns a positive value for
            // this product, i.e. an end date is already stored.
            boolean removeTestThreeDaysCategory = !featureCanBeTested || baseSettingsData.mAppSettings.getEndDate(productIDWithDiscounts, Tools.getSettings(context)) > 0;
            // The extension chooser is hidden either when no trial applies or once an unlock code
            // has been entered, since onUnlocked sets noShowTextExtension.
            boolean hideTestExtension = !featureCanBeTested || Tools.getSettings(context).getBoolean("noShowTextExtension", false);

            if (removeTestThreeDaysCategory) {
                // Only the trial entry is removed here; the category itself goes only when the
                // extension entry is removed too (see below).
                testThreeDaysCategory.removePreference(findPreference("unlockForThreeDays"));
            } else {
                findPreference("unlockForThreeDays").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage(R.string.unlock_function_3_days);
                        alert.setPositiveButton(R.string.unlock_three_days, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Tools.logInstallDaysAndProductId(context, "my_unlock3", Tools.productIDForFirebaseEvent(productIDWithDiscounts), facebookLogger);
                                // Grants a three-day unlock for the current product id, then
                                // onAppSettingChanged refreshes the settings.
                                Tools.unlockForDays(productIDWithDiscounts, 3, context, baseSettingsData.mAppSettings, false);
                                onAppSettingChanged();
                            }
                        });
                        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.create().show();
                        return true;
                    }
                });
            }

            testExtension = findPreference("testExtension");

            if (hideTestExtension) {
                testThreeDaysCategory.removePreference(testExtension);
            } else {
                testExtension.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle(R.string.make_selection);
                        // Entries supply the visible labels, and the clicked index maps to the
                        // matching key in testExtensionValues. This index mapping works only while
                        // both lists stay the same length.
                        alert.setItems(testExtensionEntries.toArray(new CharSequence[testExtensionEntries.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (testExtensionValues.get(item).equals("unlockByOneStore")) {
                                    // The first argument is passed on to alternativeStore, which
                                    // only uses the store name and link.
                                    alternativeStore("unlockByOneStore", "korean ONE store", "http://onestore.co.kr/userpoc/apps/view?pid=0000719892");
                                }

                                if (testExtensionValues.get(item).equals("unlockByMiStore")) {
                                    alternativeStore("unlockByMiStore", "chinese Xiaomi Mi store", "http://app.mi.com/details?id=com.gallatra.gentlewakeup");
                                }

                                if (testExtensionValues.get(item).equals("unlockByRecommend")) {
                                    // On reported success the user gets a seven-day unlock of the
                                    // current product. On failure the error text is shown after a
                                    // localized prefix.
                                    SendToFriendsResponse myResponse = new SendToFriendsResponse() {
                                        @Override
                                        public void onSendToFriendsResponse(boolean reportedSuccess, String errorMessage) {
                                            if (!reportedSuccess) {
                                                Tools.showMessage(context.getString(R.string.failed_with_message) + "\n" + errorMessage, context);
                                            } else {
                                                Tools.logInstallDaysAndProductId(context, "my_unlock7", Tools.productIDForFirebaseEvent(productIDWithDiscounts), facebookLogger);
                                                Tools.unlockForDays(productIDWithDiscounts, 7, context, baseSettingsData.mAppSettings, false);
                                                onAppSettingChanged();
                                            }
                                        }
                                    };
                                    Tools.sendToFriends(context, 10, myResponse, activity);
                                }

                                if (testExtensionValues.get(item).equals("unlockByRateApp")) {
                                    // Rating-based unlocking is fully delegated to Tools with the
                                    // localized rate description.
                                    Tools.unlockByRateApp(context, baseSettingsData.mAppSettings, context.getString(R.string.rateDescription));
                                }

                                if (testExtensionValues.get(item).equals("unlockByShareFacebook")) {
                                    Tools.debugLogger.addLog("Facebook", "unlockByShareFacebook");
                                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                    alert.setMessage(R.string.share_facebook_send_mail);
                                    alert.setCancelable(true);

                                    alert.setNeutralButton("1." + context.getString(R.string.share), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Shares the app's download link with a share_facebook
                                            // referrer appended so the source of installs can be
                                            // told apart.
                                            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri
                                                    .parse(Tools.getDownloadLink(context) + Tools.addReferrer("share_facebook"))).build();
                                            ShareDialog sharePhotoDialog = new ShareDialog(PremiumFragment.this);
                                            sharePhotoDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                                        }
                                    });

                                    // The second step asks for the user's Facebook name, to be
                                    // mailed in so the share can be credited manually.
                                    alert.setPositiveButton("2." + context.getString(R.string.sendMail), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                            alert.setCancelable(false);
                                            alert.setMessage(R.string.enter_information);
                                            LinearLayout linearLayout = new LinearLayout(context);
                                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                                            final EditText name = new EditText(context);
                                            TextView textView2 = new TextView(context);
                                            textView2.setText(context.getString(R.string.facebook_name));
                                            linearLayout.addView(textView2);
                                            linearLayout.addView(name);
                                            alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    // Subject contains the app name and variant; the
                                                    // body carries the entered name after an arrow
                                                    // marker.
                                                    intent.setData(Uri.parse("mailto:review@mail.example?subject=Share "
                                                            + Tools.getAppNameAndVariant(context, false, baseSettingsData.mAppSettings) + "&body=My Facebook name:" + "\n" + "->"
                                                            + name.getText()));
                                                    startActivity(intent);
                                                }
                                            });
                                            alert.setNegativeButton(context.getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                            alert.setView(linearLayout);

                                            final AlertDialog alterDialog = alert.create();

                                            // the OK button is only enabled once a name was entered
                                            name.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void afterTextChanged(Editable arg0) {
                                                    alterDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(arg0.length() > 0);
                                                }

                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                }
                                            });

                                            alterDialog.show();
                                            // Must follow show(): an AlertDialog creates its
                                            // buttons while being shown, so getButton would return
                                            // null before this.
                                            alterDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        }
                                    });

                                    alert.create().show();
                                }

                                if (testExtensionValues.get(item).equals("translation")) {
                                    Tools.openTranslationSupport(context);
                                }
                            }
                        });
                        alert.create().show();
                        return true;
                    }
                });
            }

            // Once an unlock code has been accepted, the code-entry option is hidden on later
            // builds of this screen.
            if (Tools.getSettings(context).getBoolean("noShowTextExtension", false)) {
                PreferenceGroup manageCategory = (PreferenceGroup) findPreference("manageCategory");
                manageCategory.removePreference(findPreference("unlock"));
            } else {
                findPreference("unlock").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        // On success the flag is committed synchronously so the next rebuild hides
                        // the trial extension and code entry. The settings are then refreshed
                        // through onAppSettingChanged.
                        Tools.enterUnlockCode(productIDWithDiscounts, context, baseSettingsData.mAppSettings, new OnUnlockedListener() {
                            @Override
                            public void onUnlocked() {
                                SharedPreferences.Editor editor = Tools.getSettings(context).edit();
                                editor.putBoolean("noShowTextExtension", true);
                                editor.commit();
                                Tools.debugLogger.addLog("", "onUnlocked: " + baseSettingsData.mAppSettings.toString());
                                onAppSettingChanged();
                            }
                        });
                        return true;
                    }
                });
            }

            // The trial category is dropped as a whole only when both of its entries were removed,
            // to avoid an empty header.
            if (hideTestExtension && removeTestThreeDaysCategory)
                getPreferenceScreen().removePreference(testThreeDaysCategory);

            proVersion = findPreference("unlockByProVersion");
            proVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // Logs the launch with a bundle of days since installation before opening the
                    // pro version's page.
                    facebookLogger.logEvent("my_launch_pro", Tools.getBundleDaysSinceInstallation(context));
                    Tools.launchProPageFromFreeVersion(context);
                    return true;
                }
            });

            findPreference("listInApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // A null result means nothing is unlocked; otherwise the names are listed
                    // under a heading.
                    String purchases = baseSettingsData.mAppSettings.getUnlockedFeatureNames(context);
                    if (purchases == null)
                        Tools.showMessage(context.getString(R.string.no_features_unlocked), context);
                    else
                        Tools.showMessage( context.getString(R.string.unlocked_features) + "\n\n" + purchases, context );
                    return true;
                }
            });

            findPreference("restoreInApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A false return means owned purchases could not be loaded, which gets its own
                    // message. After a successful load, a message appears only when
                    // checkForNewUnlocks finds nothing new.
                    if (bp.loadOwnedPurchasesFromGoogle()) {
                        if (!Tools.checkForNewUnlocks(bp, baseSettingsData.mAppSettings, context))
                            Tools.showMessage(context.getString(R.string.no_new_purchases), context);
                    } else {
                        Tools.showMessage(context.getString(R.string.could_not_retrieve_purchases), context);
                    }
                    return true;
                }
            });

            unlockFunctionOnly = findPreference("unlockFunctionOnly");

            if (noShowSingleFeature) {
                getPreferenceScreen().removePreference(findPreference("unlockFunctionOnlyCategory"));
            } else {
                // The product title becomes the item title; setPurchaseDetails later prepends the
                // price and quotes this title.
                unlockFunctionOnly.setTitle(baseSettingsData.mInAppInfo.title);
            }
            unlockFunctionOnly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Tools.logInstallDaysAndProductId(context, "my_google_purchase_show", Tools.productIDForFirebaseEvent(productIDWithDiscounts), facebookLogger);
                    // Buys productIDWithDiscounts, so a discount variant is charged when one was
                    // chosen in onCreate.
                    bp.purchase(activity, productIDWithDiscounts);
                    return true;
                }
            });

            purchaseBundleCategory = (PreferenceCategory) findPreference("purchaseBundleCategory");

            unlockAllFutureMonthly = findPreference("unlockAllFutureMonthly");
            unlockAllFutureMonthly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Tools.logInstallDaysAndProductId(context, "my_google_purchase_show", Tools.productIDForFirebaseEvent(baseSettingsData.mAppSettings.SUBSCIPTION_FREE_UPDATES_MONTHLY.productId), facebookLogger);
                    // The monthly subscription uses the product constant from the app settings,
                    // while the yearly one below uses a literal id.
                    bp.subscribe(activity, baseSettingsData.mAppSettings.SUBSCIPTION_FREE_UPDATES_MONTHLY.productId);
                    return true;
                }
            });

            unlockAllFutureYearly = findPreference("unlockAllFutureYearly");
            unlockAllFutureYearly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Tools.logInstallDaysAndProductId(context, "my_google_purchase_show", Tools.productIDForFirebaseEvent("gentlewakeup.subscription.auto_discount"), facebookLogger);
                    bp.subscribe(activity, "gentlewakeup.subscription.auto_discount");
                    return true;
                }
            });
        }

        /**
         * Sets a preference's price text from the store listing; nothing changes when no listing
         * is found. For a discount id, the listing of the same id with the discount removed gives
         * the regular price. The summary then shows regular -> discounted and the saving.
         * Subscriptions get a period suffix, and other products just the price before the quoted
         * title.
         */
        void setPurchaseDetails(Preference preference, String productId) {
            SkuDetails details = Tools.getListingDetails(bp, productId);
            SkuDetails detailsDiscount = null;
            if (baseSettingsData.mAppSettings.hasDiscountID(productId))
                detailsDiscount = Tools.getListingDetails(bp, baseSettingsData.mAppSettings.removeAnyDiscountID(productId));

            if (details != null) {
                String title = "";
                if (preference.getTitle() != null)
                    title = " - \"" + preference.getTitle().toString() + "\"";
                if (detailsDiscount != null && !details.isSubscription) {
                    preference.setTitle(details.priceText + " - \"" + preference.getTitle().toString() + " (" + context.getString(R.string.discount) + ")\"");
                    // The percentage is (regular - discounted) * 100 / regular, rounded. For
                    // example, 4.99 regular and 2.99 discounted gives 200 / 4.99 = 40.08, shown as
                    // 40% .
                    preference.setSummary(detailsDiscount.priceText + " -> " + details.priceText + " = " + String.format("%d", Math.round((detailsDiscount.priceValue - (details.priceValue)) * 100 / detailsDiscount.priceValue)) + "% " + context.getString(R.string.discount));
                } else if (details.isSubscription) {
                    String period = "";
                    // Periods are ISO 8601 durations: P1M is shown as per month, P1Y as per year,
                    // and any other period as its raw code.
                    if (details.subscriptionPeriod.equalsIgnoreCase("P1M"))
                        period = " / " + context.getString(R.string.month);
                    else if (details.subscriptionPeriod.equalsIgnoreCase("P1Y"))
                        period = " / " + context.getString(R.string.year);
                    else
                        period = " / " + details.subscriptionPeriod;
                    preference.setTitle(details.priceText + "" + period + title);
                } else {
                    preference.setTitle(details.priceText + title);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Each handler returns whether it consumed the result: billing first, then the
            // Facebook share callbacks, and only then the default handling.
            if (!(bp.handleActivityResult(requestCode, resultCode, data))) {
                if (!callbackManager.onActivityResult(requestCode, resultCode, data))
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Joins bundle product titles with a leading plus. For titles A, B, C this gives "+ A\n+
         * B\n+ C" with newLines, or "+ A, B, C" without. An empty list gives an empty string.
         */
        String listOfBundleProducts(ArrayList<InAppInfo> bundleProducts, boolean newLines) {
            String result = "";

            for (InAppInfo iterator: bundleProducts) {
                if (result.isEmpty())
                    result += "+ " + iterator.title;
                else if (newLines)
                    result += "\n+ " + iterator.title;
                else
                    result += ", " + iterator.title;
            }

            return result;
        }

        @Override
        public void onBillingInitialized() {
            // Prices can only be read once billing is ready, so listing details and bundle offers
            // are filled in here rather than in onCreate.
            Tools.debugLogger.addLog("InApp", "onBillingInitialized");

            setPurchaseDetails(unlockFunctionOnly, productIDWithDiscounts);
            setPurchaseDetails(unlockAllFutureMonthly, baseSettingsData.mAppSettings.SUBSCIPTION_FREE_UPDATES_MONTHLY.productId);
            setPurchaseDetails(unlockAllFutureYearly, "gentlewakeup.subscription.auto_discount");

            boolean addedStuffToCategory = false;

            for (BundleInfo iterator: baseSettingsData.mAppSettings.ALL_BUNDLES) {
                // Without a specific product every bundle is a candidate; otherwise only bundles
                // containing the base (discount-free) product id.
                if (noShowSingleFeature || baseSettingsData.mAppSettings.containedInBundle(iterator, baseSettingsData.mAppSettings.removeAnyDiscountID(productIDWithDiscounts))) {
                    // a bundle is only offered if it still contains more than one locked product
                    int neededProducts = 0;
                    for (InAppInfo iterator2: iterator.bundleProducts) {
                        // Trial unlocks count as still locked here. For a three-product bundle
                        // with one bought, two are needed and the bundle is shown; with two bought
                        // only one remains and it is skipped.
                        if (!baseSettingsData.mAppSettings.isUnlockedWithoutTrial(iterator2.productId, Tools.getSettings(context))) {
                            neededProducts++;
                        }
                    }

                    if (neededProducts > 1) {
                        Preference purchaseBundle = new Preference(context);
                        purchaseBundle.setTitle(iterator.title);
                        purchaseBundle.setIcon(R.drawable.unlock);
                        purchaseBundle.setSummary(listOfBundleProducts( iterator.bundleProducts, true ));

                        setPurchaseDetails(purchaseBundle, iterator.productId);

                        // The listener carries its own bundle info, so each added preference buys
                        // the bundle it was built for.
                        purchaseBundle.setOnPreferenceClickListener(new OnPreferenceClickListenerInApp(iterator) {
                            public boolean onPreferenceClick(Preference preference) {
                                Tools.logInstallDaysAndProductId(context, "my_google_purchase_show", Tools.productIDForFirebaseEvent(inAppInfo.productId), facebookLogger);
                                bp.purchase(activity, inAppInfo.productId);
                                return true;
                            }
                        });

                        purchaseBundleCategory.addPreference(purchaseBundle);
                        addedStuffToCategory = true;
                    }
                }
            }

            // The bundle category is removed when no bundle qualified, so no empty header is left.
            if (!addedStuffToCategory)
                getPreferenceScreen().removePreference(purchaseBundleCategory);
        }

        @Override
        public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
            String string = "onProductPurchased ";

            // details may be null, in which case only the prefix goes to the debug log.
            if (details != null) {
                string += productId + details.toString();
            }

            Tools.debugLogger.addLog("InApp", string);
            SharedPreferences.Editor editor = Tools.getSettings(context).edit();
            baseSettingsData.mAppSettings.setUnlocked(productId, editor, true);
            editor.commit();

            Tools.showUnlockMessage(context, baseSettingsData.mAppSettings);

            Tools.logInstallDaysAndProductId(context, "my_purchased", Tools.removeFirstPart(productId), facebookLogger);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            // Errors are only logged: the error code, followed by the throwable's message when one
            // is given.
            String string = "onBillingError " + String.valueOf(errorCode);

            if (error != null) {
                string += error.getMessage();
            }

            Tools.debugLogger.addLog("InApp", string);
        }

        @Override
        public void onPurchaseHistoryRestored() {
            Tools.debugLogger.addLog("InApp", "onPurchaseHistoryRestored");
            // After the processor restores purchase history, any purchases not yet applied locally
            // are unlocked.
            Tools.checkForNewUnlocks(bp, baseSettingsData.mAppSettings, context);
        }

        @Override
        public void onDestroy() {
            // Null-checked because bp is assigned by the activity only after the fragment is
            // added; it is released before the fragment is torn down.
            if (bp != null)
                bp.release();
            super.onDestroy();
        }

    }

}
