/*
 * Builds the recharge, gift card and offer payout, wallet and data-plan dialogs, and sends each
 * request to the server through ApiClient. Each of showDataPlans, showOtherPayouts,
 * showRechargeDialog and showWalletDialog is an entry point: it stores the Context and a fresh
 * AppPrefs session (the last three also create the LoginHelper and AccountPicker), then inflates a
 * layout into a CustomDialog and binds its views. The other methods therefore work only after one
 * of these has run. Server replies arrive in ResponseCallback.onResponse and are sorted by a
 * status string; "2" always leads to the session-expired dialog. Payout flows share mutable
 * fields: a click sets pendingAction and selectedItem, calls PayoutHelper.handlePayoutMethod and
 * goes on at once only when it returns 0, and request bodies are put into the requestParams field
 * just before a submit method posts it. The Context is cast to Activity and to
 * MainFragmentActivity throughout, so it must be a MainFragmentActivity.
 */
package com.ralneno.theapp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.digits.sdk.android.Digits;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AccountPicker;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.FontHelper;
import com.ralneno.theapp.utils.LoginHelper;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.PayoutHelper;
import com.ralneno.theapp.utils.PayoutOption;
import com.ralneno.theapp.utils.ResponseParser;
import com.ralneno.theapp.utils.TextUtils2;
import com.ralneno.theapp.view.AnimationBuilder;
import com.ralneno.theapp.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the recharge form's recharge, other-payouts and contact-picker
 * views, and routes the clicks through onClick. All dialogs share the fields below, so a second
 * dialog opened from a different entry point rebinds context, session and the view fields that
 * overlap.
 */
public class RechargeController implements View.OnClickListener
{
    // Inner class to represent an Operator from the API
    class Operator
    {
        /**
         * Every field defaults to an empty string. The placeholder operator that loadOperators
         * puts at index 0 sets only its name, so its id stays empty.
         */
        String  id                  = "";
        String  name                = "";
        String  countryId           = "";
        String  checkMobileAccepted = "";
    }
    
    // Inner class to represent a RechargeValue from the API
    class RechargeValue
    {
        /**
         * Filled from the JSON keys operator_id, check_mobile_accepted, operator_currency and
         * operator_value in loadRechargeValues. amount is the text shown in the amount spinner,
         * and submitRecharge posts it together with currency.
         */
        String  operatorId          = "";
        String  checkMobileAccepted = "";
        String  currency            = "";
        String  amount              = "";
    }
    
    /**
     * Spinner adapter over the controller's operators list. It holds the same list object that
     * loadOperators clears and refills, so that method has to call notifyDataSetChanged for the
     * spinner to pick up the change.
     */
    class OperatorAdapter extends BaseAdapter
    {
        /**
         * Holds the reference passed to the constructor and does not copy it.
         */
        private ArrayList<Operator> operators;
        
        public OperatorAdapter(ArrayList<Operator> operators)
        {
            super();
            
            this.operators = operators;
        }
        
        /**
         * Reads by position with no bounds check, so an index outside 0..size-1 throws
         * IndexOutOfBoundsException.
         */
        public Operator getOperator(int index)
        {
            return this.operators.get(index);
        }
        
        @Override
        public int getCount()
        {
            return this.operators.size();
        }
        
        @Override
        public View getDropDownView(int position, View cView, ViewGroup parent)
        {
            // Inflates a new dropdown row on every call and ignores cView. The outer context field
            // is cast to Activity to get a LayoutInflater, which fails if the controller was given
            // any other kind of Context.
            View v = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
            Operator op = this.getOperator(position);
            TextView t = (TextView)v.findViewById(android.R.id.text1);
            
            // setPadding takes raw pixels, so this is 7 px on every side whatever the screen
            // density.
            t.setPadding(7, 7, 7, 7);
            t.setText(op.name);
            return v;
        }
        
        @Override
        public Object getItem(int position)
        {
            return this.getOperator(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Returns 0 for every row. Selection in this class is read by position
            // (getSelectedItemPosition), never by item id.
            return 0L;
        }
        
        @Override
        public View getView(int position, View cView, ViewGroup parent)
        {
            // Fills the label only when it inflates custom_spinner here; a cView that is passed in
            // is returned as it is.
            View v = cView;
            
            if (v == null)
            {
                v = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_spinner, null);
                
                Operator op = this.getOperator(position);
                TextView t = (TextView)v.findViewById(R.id.text1);
                
                t.setPadding(7, 7, 7, 7);
                t.setText(op.name);
            }
            
            return v;
        }
    }
    
    /**
     * Spinner adapter over rechargeValues that shows each value's amount string.
     * setupOperatorSpinner attaches it to acharyaCircleSpinner, which then serves as the amount
     * picker in international mode.
     */
    class RechargeValueAdapter extends BaseAdapter
    {
        private ArrayList<RechargeValue> values;
        
        public RechargeValueAdapter(ArrayList<RechargeValue> values)
        {
            super();
            
            this.values = values;
        }
        
        public RechargeValue getValue(int position)
        {
            return this.values.get(position);
        }
        
        @Override
        public int getCount()
        {
            return this.values.size();
        }
        
        @Override
        public View getDropDownView(int position, View cView, ViewGroup parent)
        {
            // Same as the operator dropdown row, except the label shows value.amount instead of a
            // name.
            View v = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
            RechargeValue value = this.getValue(position);
            TextView t = (TextView)v.findViewById(android.R.id.text1);
            
            t.setPadding(7, 7, 7, 7);
            t.setText(value.amount);
            return v;
        }
        
        @Override
        public Object getItem(int position)
        {
            return this.getValue(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Returns 0 for every row; submitRecharge reads the chosen amount by spinner position.
            return 0L;
        }
        
        @Override
        public View getView(int position, View cView, ViewGroup parent)
        {
            View v = cView;
            
            if (v == null)
            {
                v = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_spinner, null);
                
                RechargeValue value = this.getValue(position);
                TextView t = (TextView)v.findViewById(R.id.text1);
                
                t.setPadding(7, 7, 7, 7);
                t.setText(value.amount);
            }
            
            return v;
        }
    }
    
    /**
     * One page per PayoutOption in a gift card row. Each page is a CardView holding one centred
     * amount label, and tapping it starts a payout for that option.
     */
    class CardPagerAdapter extends PagerAdapter
    {
        private ArrayList<PayoutOption> cards;
        
        public CardPagerAdapter(ArrayList<PayoutOption> cards)
        {
            super();
            
            this.cards = cards;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The cast matches instantiateItem, which returns the CardView it adds as the key
            // object for the page.
            container.removeView((CardView)object);
        }
        
        @Override
        public int getCount()
        {
            return this.cards.size();
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            PagerItem item = (PagerItem)object;
            String pos = item.getPosition();
            // POSITION_NONE makes ViewPager remove the page. A null position and any negative
            // parsed value both map to it. Examples: "3" gives 3, "-1" gives POSITION_NONE, null
            // gives POSITION_NONE. A non-numeric string throws NumberFormatException.
            int return_pos = POSITION_NONE;
            
            if (pos != null)
            {
                return_pos = Integer.parseInt(pos);
                
                if (return_pos < 0)
                {
                    return_pos = POSITION_NONE;
                }
            }
            
            return return_pos;
        }
        
        @Override
        public float getPageWidth(int position)
        {
            // Each page takes 30% of the pager's width. On a 1000 px pager a card is 300 px wide,
            // so three whole cards and part of a fourth are visible.
            return 0.3f;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Builds the view tree CardView > LinearLayout > TextView in code. No layout file is
            // inflated here.
            final PayoutOption card = this.cards.get(position);
            final CardView cv = new CardView(context);
            final LinearLayout ll = new LinearLayout(context);
            
            ll.setGravity(Gravity.CENTER);
            
            final TextView t = new TextView(context);
            
            t.setGravity(Gravity.CENTER);
            t.setSingleLine();
            t.setTextSize(context.getResources().getDimension(R.dimen.moj_text_size_eleven));
            t.setCompoundDrawablePadding(8);
            
            // A currency code that is non-empty and not "mojo" (in any case) shows a text amount.
            // Otherwise the coin drawable is shown before the bare number. Example: code "USD",
            // empty prefix and amount 5 gives "<big>USD</big> 5"; code "" gives the coin icon and
            // "5".
            if (!session.getCurrencyCode().equalsIgnoreCase("mojo") && !session.getCurrencyCode().equals(""))
            {
                if (card.prefix.length() > 0)
                {
                    // A non-empty prefix replaces the currency code. It goes through
                    // Html.fromHtml, so the prefix may carry markup.
                    t.setText(Html.fromHtml(card.prefix + card.amount));
                }
                else
                {
                    t.setText(Html.fromHtml("<big>" + session.getCurrencyCode() + "</big> " + card.amount));
                }
            }
            else
            {
                t.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.menu_coin), null,
                        null, null);
                // Appending "" turns amount into a string; requestPayout compares it as a number
                // against session.getRewards().
                t.setText(card.amount + "");
            }
            
            FontHelper.applyBebasHalfScaled(t, context);
            ll.addView(t);
            cv.addView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            // The listener sits on the inner LinearLayout, which fills the card, so a tap anywhere
            // on the card reaches it.
            ll.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // pendingAction and selectedItem are set before handlePayoutMethod runs, so
                    // both hold this card even when that call returns something other than 0 and
                    // the payout is not started here.
                    pendingAction = 2;
                    selectedItem = card;
                    
                    // Only a return of 0 starts the payout now. For any other value this click
                    // ends, and the two fields stay set.
                    if (PayoutHelper.handlePayoutMethod(context, session, RechargeController.this) == 0)
                    {
                        requestPayout(card);
                    }
                }
            });
            
            ((ViewPager)container).addView(cv, 0);
            // The returned CardView is the page key; isViewFromObject compares it to the page view
            // by identity.
            return cv;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
    
    /**
     * Caches the offer image and description views of one gift_pager_row so that binding a row
     * does not look them up again.
     */
    static class OfferViewHolder extends RecyclerView.ViewHolder
    {
        ImageView offerImage;
        TextView descriptionView;
        
        public OfferViewHolder(View view)
        {
            super(view);
            offerImage = (ImageView)view.findViewById(R.id.offerIV);
            descriptionView = (TextView)view.findViewById(R.id.descTV);
        }
    }
    
    /**
     * RecyclerView adapter for the products tab. Each item is a map with "value" (an
     * ArrayList<PayoutOption>), "imgUrl", "country" and "name", and initViews hands it
     * filteredGiftCards, which refreshProductList refills in place.
     */
    class OfferAdapter extends RecyclerView.Adapter
    {
        private ArrayList<LinkedHashMap<String, Object>> offers;
        
        public OfferAdapter(ArrayList<LinkedHashMap<String, Object>> offers)
        {
            super();
            this.offers = offers;
        }
        
        /**
         * Reuses the settings_dialog layout as an offer dialog. The three settings rows are
         * hidden, and the TableRow with two buttons is shown: the first button buys options[0] and
         * the second buys options[1].
         */
        private void showOfferDialog(final ArrayList<PayoutOption> options, final LinkedHashMap<String, Object> map)
        {
            CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, false);
            View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.settings_dialog, null);
            
            ((LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
            
            TextView tvPasswordChange, tvFullName, tvPayout;
            tvPasswordChange = (TextView)dialog.findViewById(R.id.tvChangePassword);
            tvFullName = (TextView)dialog.findViewById(R.id.tvChangeName);
            tvPayout = (TextView)dialog.findViewById(R.id.tvSecurePayout);
            
            // The settings layout's own rows are hidden so that only the offer title, image and
            // the two buttons remain visible.
            tvPasswordChange.setVisibility(View.GONE);
            tvFullName.setVisibility(View.GONE);
            tvPayout.setVisibility(View.GONE);
            
            dialog.setTitle(context.getString(R.string.payout_options));
            
            TextView tvTitle, btFree, btOff;
            ImageView iv;
            
            tvTitle = (TextView)dialog.findViewById(R.id.textTitle);
            iv = (ImageView)dialog.findViewById(R.id.dialogIV);
            btFree = (TextView)dialog.findViewById(R.id.tvUpdateAge);
            btOff = (TextView)dialog.findViewById(R.id.tvUpdateReferer);
            
            TableRow tr = (TableRow)dialog.findViewById(R.id.tr);
            tr.setVisibility(View.VISIBLE);
            
            // A separate AppPrefs instance is made here and passed to handlePayoutMethod.
            // CardPagerAdapter passes the session field instead.
            final AppPrefs prefs = new AppPrefs(context);
            
            btFree.setText(context.getString(R.string.get_this_free));
            btOff.setText(context.getString(R.string.fifty_off));
            // Tapping the image opens options[0].url with ACTION_VIEW. Any exception, such as an
            // empty list, a null url or no activity to handle the intent, is printed, and the
            // dialog then stays open because dismiss comes after startActivity.
            iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String offerUrl = options.get(0).url;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(offerUrl));
                        context.startActivity(i);
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            
            // The image is loaded only for a non-blank url; for a null or blank one the image view
            // keeps whatever the layout gives it.
            String imgUrl = (String)map.get("imgUrl");
            
            if ( (imgUrl != null) && (imgUrl.trim().length() > 0))
            {
                Glide.with(context).load(imgUrl).placeholder(R.drawable.placeholder_medium).error(R.drawable.placeholder_medium)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
            }
            
            // options must hold at least one entry, because index 0 is read here before either
            // button's size check.
            tvTitle.setText(Html.fromHtml(options.get(0).title));
            btFree.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The size check guards the free option; when the list is empty, the click
                    // only dismisses the dialog.
                    if (options.size() > 0)
                    {
                        final PayoutOption item = options.get(0);
                        final TextView t = (TextView)view;
                        
                        // The button is disabled for 5000 ms and then re-enabled by a Runnable
                        // posted on the same view, which blocks repeated taps.
                        t.setEnabled(false);
                        t.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                t.setEnabled(true);
                            }
                        }, 5000);
                        // pendingAction 3 marks the offer dialog as the source, as against 1 for
                        // recharge and 2 for the card pager.
                        pendingAction = 3;
                        selectedItem = item;
                        
                        if (PayoutHelper.handlePayoutMethod(context, prefs, RechargeController.this) == 0)
                        {
                            // Goes to showGiftcardPayout, not requestPayout, so only the giftcard
                            // payment mode is handled; other modes get the update-app message.
                            showGiftcardPayout(item);
                        }
                    }
                    
                    // The dialog closes whether the payout started, waited on handlePayoutMethod,
                    // or found no option.
                    dialog.dismiss();
                }
            });
            btOff.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The second option exists only when the list has at least two entries; with
                    // one entry this click only dismisses.
                    if (options.size() > 1)
                    {
                        PayoutOption item = options.get(1);
                        final TextView t = btFree;
                        
                        t.setEnabled(false);
                        t.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                t.setEnabled(true);
                            }
                        }, 5000);
                        
                        pendingAction = 3;
                        selectedItem = item;
                        
                        if (PayoutHelper.handlePayoutMethod(context, prefs, RechargeController.this) == 0)
                        {
                            showGiftcardPayout(item);
                        }
                    }
                    
                    dialog.dismiss();
                }
            });
            
            dialog.show();
        }
        
        /**
         * attachToRoot is false because the RecyclerView attaches the row itself; attaching it
         * here as well would add it to the parent twice.
         */
        public OfferViewHolder inflateOfferHolder(ViewGroup parent, int viewType)
        {
            View view = ((Activity)context).getLayoutInflater().inflate(R.layout.gift_pager_row, parent, false);
            
            return new OfferViewHolder(view);
        }
        
        /**
         * Binds one offer map to a holder: the image click opens showOfferDialog for that map, and
         * the description shows the goalType of its first option as HTML.
         */
        public void bindOfferHolder(OfferViewHolder holder, int position)
        {
            final LinkedHashMap<String, Object> item = this.offers.get(position);
            
            holder.offerImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The "value" entry is cast to ArrayList<PayoutOption> without a check; a map
                    // holding anything else fails here with ClassCastException.
                    showOfferDialog( (ArrayList<PayoutOption>)item.get("value"), item);
                }
            });
            // Reads option 0 directly, so a map whose "value" list is empty throws
            // IndexOutOfBoundsException during binding.
            holder.descriptionView.setText(Html.fromHtml(( (ArrayList<PayoutOption>)item.get("value")).get(0).goalType));
            
            String imgUrl = (String)item.get("imgUrl");
            
            // Same blank-url rule as the offer dialog: Glide is called only when the url has
            // non-space text.
            if ( (imgUrl != null) && (imgUrl.trim().length() > 0))
            {
                Glide.with(context).load(imgUrl).placeholder(R.drawable.placeholder_medium).error(R.drawable.placeholder_medium)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.offerImage);
            }
        }
        
        @Override
        public int getItemCount()
        {
            return this.offers.size();
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The cast holds because onCreateViewHolder only ever returns an OfferViewHolder from
            // inflateOfferHolder.
            this.bindOfferHolder( (OfferViewHolder)holder, position);
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return this.inflateOfferHolder(parent, viewType);
        }
    }
    
    // XML Layout Elements
    public TextView         mobileLabel;
    /**
     * The primary and secondary label and field pairs are bound by bindDialogViews. setupOtpForm
     * uses them first for phone number and password, then hides the primary pair and uses the
     * secondary pair for the OTP.
     */
    public TextView         primaryLabel;
    public EditText         primaryField;
    public TextView         secondaryLabel;
    public EditText         secondaryField;
    public TextView         titleView;
    public Button           confirmButton;
    public Button           cancelButton;
    /**
     * Holds the country names taken from countryMap's keys; both gift card filters read its
     * selected item.
     */
    private Spinner         countrySpinner;
    /**
     * mobileField and amountField are used in the non-international modes. submitRecharge reads
     * both, but in international mode it replaces the amount with the chosen recharge value.
     */
    private EditText        mobileField, amountField;
    private Spinner         operatorSpinner;
    private EditText        passwordField;
    private TextView        circleLabel;
    /**
     * In international mode this spinner holds recharge amounts, not circles; setupOperatorSpinner
     * gives it rechargeValueAdapter and relabels circleLabel.
     */
    private Spinner         acharyaCircleSpinner;
    private Spinner         acharyaOperatorSpinner;
    private TableRow        acharyaCircleRow;
    private TableRow        amountRow;
    private TableRow        intNumberRow;
    private TextView        countryCodeView;
    private EditText        intMobileField;
    /**
     * The row that holds the OTP form. Every non-null reply from the payout submits hides it, and
     * setupOtpForm shows it again.
     */
    public TableRow         otpRow;
    private TextView        giftcardTab;
    private TextView        productsTab;
    private LinearLayout    giftcardContainer;
    private LinearLayout    productContainer;
    private RecyclerView    productList;
    
    /**
     * After a successful loadOperators, index 0 is always the "Select Any" placeholder and the
     * real operators start at index 1.
     */
    private ArrayList<Operator>                     operators;
    private ArrayList<RechargeValue>                rechargeValues;
    private OperatorAdapter                         operatorAdapter;
    private RechargeValueAdapter                    rechargeValueAdapter;
    private OfferAdapter                            offerAdapter;
    /**
     * allGiftCards feeds the products tab through refreshProductList. filteredGiftCards is the
     * list object offerAdapter displays, so it is emptied and refilled in place, never replaced.
     */
    public ArrayList<LinkedHashMap<String, Object>> allGiftCards;
    public ArrayList<LinkedHashMap<String, Object>> filteredGiftCards;
    /**
     * A LinkedHashMap keeps insertion order, so the country spinner lists names in the order they
     * were put here; loadCountries copies the keys after parsePayouts has run.
     */
    public LinkedHashMap<String, String>            countryMap;
    private ArrayList<String>                       countryNames;
    private ArrayAdapter<String>                    countryAdapter;
    
    /**
     * Each entry point replaces this, and the adapters and callbacks read it when they run, not
     * when they were made, so they always use the most recent dialog's Context.
     */
    private Context             context;
    /**
     * false means the first step (phone number and password), true means the OTP step.
     * verifyPayoutOtp sets it to true on status "1", and tapping the result message of either OTP
     * submit sets it back to false.
     */
    private boolean             otpMode;
    /**
     * Set from primaryField when step one is confirmed. The OTP step displays it and sends it as
     * "mobile", and a successful OTP submit stores it as the saved mobile number.
     */
    private String              submittedMobile;
    public AccountPicker        accountHelper;
    public PayoutOption         selectedItem;
    private LoginHelper         loginHelper;
    private AppPrefs            session;
    /**
     * A click handler fills this field, and then submitPayoutDetails, submitMrupeePayout,
     * submitPaymentDetails or verifyPayoutOtp posts whatever it holds at that moment.
     * submitRecharge builds a local map of the same name instead.
     */
    private Map<String, String> requestParams;
    public String               selectedCountry;
    public final String         giftsType           = "gifts";
    public final String         rechargesType       = "recharges";
    public final String         selectAnyText       = "Select Any";
    public final String         countryKey          = "Country";
                                                    
    /**
     * 0 until some flow starts. It is set to 1 by the recharge button, 2 by a gift card page and 3
     * by an offer button, each time just before handlePayoutMethod is called.
     */
    public int                  pendingAction       = 0;
    /**
     * Lets the first country selection through the login gate in countryListener. After any
     * selection that passes the gate it stays false for the rest of this controller's life.
     */
    private boolean             initialSelection    = true;
    
    /**
     * The active tab is the disabled one. countryListener uses the same rule, checking isEnabled
     * to decide which list to refresh after a country change.
     */
    View.OnClickListener        tabClickListener    = new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            if (view.getId() == R.id.giftcardTV)
                                                            {
                                                                giftcardTab.setEnabled(false);
                                                                productsTab.setEnabled(true);
                                                                giftcardContainer.setVisibility(View.VISIBLE);
                                                                productContainer.setVisibility(View.GONE);
                                                                refreshGiftCardsView();
                                                            }
                                                            else if (view.getId() == R.id.productsTV)
                                                            {
                                                                giftcardTab.setEnabled(true);
                                                                productsTab.setEnabled(false);
                                                                giftcardContainer.setVisibility(View.GONE);
                                                                productContainer.setVisibility(View.VISIBLE);
                                                                refreshProductList();
                                                            }
                                                        }
                                                    };
    
    /**
     * On a country change, a user with no review given and rewards disabled is sent back to
     * position 0 and asked to log in; this does not apply to the very first selection. Otherwise
     * the active tab's list is refiltered for the new country.
     */
    AdapterView.OnItemSelectedListener countryListener  = new AdapterView.OnItemSelectedListener()
                                                        {
                                                            @Override
                                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                                                            {
                                                                if ( ( (!session.isReviewGiven()) && (!MainFragmentActivity.rewardsEnabled)) && (!initialSelection))
                                                                {
                                                                    countrySpinner.setSelection(0);
                                                                    loginHelper.requireLogin(true);
                                                                }
                                                                else
                                                                {
                                                                    initialSelection = false;
                                                                    
                                                                    // selectedCountry is updated only in the products
                                                                    // branch; the gift cards branch reads the spinner
                                                                    // directly in refreshGiftCardsView.
                                                                    if ( (!giftcardTab.isEnabled()))
                                                                    {
                                                                        refreshGiftCardsView();
                                                                    }
                                                                    else if ( (!productsTab.isEnabled()))
                                                                    {
                                                                        selectedCountry = countrySpinner.getSelectedItem().toString();
                                                                        refreshProductList();
                                                                    }
                                                                }
                                                            }
                                                            
                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> adapterView)
                                                            {
                                                                
                                                            }
                                                        };
                                                        
    /**
     * Adds one row per data plan. When the plan's size in MB is larger than the user's total data,
     * the row is greyed and the redeem button is hidden. Example: data_in_mb "500" and total data
     * "300" gives 500 > 300, so the row cannot be redeemed; "200" against "300" gets a redeem
     * click.
     */
    private void addDataPlanRow(final MainFragmentActivity activity, final LinearLayout ll,
            JSONObject dataPlan, final Dialog dialog)
    {
        View v = activity.getLayoutInflater().inflate(R.layout.custom_data_plan_row, null);
        int planData = 0;
        
        // A missing or empty data_in_mb counts as 0 MB, so such a plan is redeemable whenever the
        // stored total parses to 0 or more.
        if (dataPlan.optString("data_in_mb").equals(""))
        {
            planData = 0;
        }
        else
        {
            // parseInt throws NumberFormatException on non-numeric text. That propagates into
            // fetchDataPlans' inner catch, which drops the whole dialog.
            planData = Integer.parseInt(dataPlan.optString("data_in_mb"));
        }
        
        // The stored total is parsed again for each row; a non-numeric value fails the same way as
        // a bad plan size.
        int myData = Integer.parseInt(session.getTotalData());
        TextView tvData = (TextView)v.findViewById(R.id.dataTV);
        TextView tvAmount = (TextView)v.findViewById(R.id.amountTV);
        TextView tvRedeem = (TextView)v.findViewById(R.id.redeemTV);
        
        tvData.setText(planData + " MB");
        
        String rupeesValue = dataPlan.optString("data_price");
        
        // The same currency rule as the card pager: "mojo" in any case or an empty code shows the
        // coin icon, and anything else shows the code before the price.
        if (session.getCurrencyCode().equalsIgnoreCase("mojo") || session.getCurrencyCode().equals(""))
        {
            tvAmount.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.menu_coin), null,
                    null, null);
            tvAmount.setText(rupeesValue);
        }
        else
        {
            tvAmount.setText(Html.fromHtml(session.getCurrencyCode() + " " + rupeesValue));
        }
        
        if (planData > myData)
        {
            tvRedeem.setVisibility(View.INVISIBLE);
            tvData.setTextColor(activity.getResources().getColor(R.color.gray_d));
            tvAmount.setTextColor(activity.getResources().getColor(R.color.gray_d));
        }
        else
        {
            tvRedeem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Redeeming passes the plan's "id" and this dialog, so a successful redeem can
                    // dismiss the dialog that lists the plans.
                    redeemDataPlan(activity, dataPlan.optString("id"), dialog);
                }
            });
        }
        
        ll.addView(v);
    }
    
    /**
     * One row per gift card map: a name, an image, and a horizontal ViewPager of the card's payout
     * options built by CardPagerAdapter.
     */
    private void addGiftCardRow(LinkedHashMap<String, Object> card)
    {
        ArrayList<PayoutOption> options = (ArrayList<PayoutOption>)card.get("value");
        View gcView = ( (Activity)context).getLayoutInflater().inflate(R.layout.custom_giftcard_row, null);
        ViewPager vp = (ViewPager)gcView.findViewById(R.id.payoutPager);
        
        // getDimension returns pixels, and setPageMargin takes pixels, so the margin needs no
        // conversion.
        vp.setPageMargin((int)this.context.getResources().getDimension(R.dimen.moj_action_bar_default_padding_material));
        vp.setAdapter(new CardPagerAdapter(options));
        
        final TextView t = (TextView)gcView.findViewById(R.id.giftcardNameTV);
        final ImageView iv = (ImageView)gcView.findViewById(R.id.giftcardImgIV);
        String imgUrl = (String)card.get("imgUrl");
        
        Glide.with(context).load(imgUrl).placeholder(R.drawable.placeholder_medium).error(R.drawable.placeholder_medium)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        
        t.setText(Html.fromHtml( (String)card.get("name")));
        // Rows are only appended here; refreshGiftCardsView clears the container before it re-adds
        // them.
        giftcardContainer.addView(gcView);
    }
    
    /**
     * Binds the OTP form onto password-change ids. primaryField takes a phone number of up to 10
     * characters, and secondaryField later holds the password or the OTP. Both the second label
     * and the second field start hidden, as does the form's row until a coupon payout opens it.
     */
    private void bindDialogViews(View mainView)
    {
        otpRow = (TableRow)mainView.findViewById(R.id.mRupeeTR);
        otpRow.setVisibility(View.GONE);
        titleView = (TextView)mainView.findViewById(R.id.dialogTitle);
        mobileLabel = (TextView)mainView.findViewById(R.id.mobileTV);
        primaryLabel = (TextView)mainView.findViewById(R.id.tvoldpass);
        primaryLabel.setGravity(Gravity.CENTER);
        ( (LinearLayout)primaryLabel.getParent()).setGravity(Gravity.CENTER);
        primaryField = (EditText)mainView.findViewById(R.id.etoldPass);
        // Phone input type and, below, a 10-character filter; loadOperators applies the same limit
        // to the international field only for prefix "+91".
        primaryField.setInputType(InputType.TYPE_CLASS_PHONE);
        primaryField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        secondaryLabel = (TextView)mainView.findViewById(R.id.tvnewpass);
        secondaryLabel.setVisibility(View.GONE);
        secondaryField = (EditText)mainView.findViewById(R.id.etnewPass);
        secondaryField.setVisibility(View.GONE);
        // Starts as plain text; setupOtpForm switches it to a password field in step one and back
        // to plain text for the OTP.
        secondaryField.setInputType(InputType.TYPE_CLASS_TEXT);
        cancelButton = (Button)mainView.findViewById(R.id.btCancel);
        confirmButton = (Button)mainView.findViewById(R.id.btChange);
        // Only the labels are set here. The confirm and cancel listeners are attached later by
        // setupOtpForm, which replaces any earlier ones.
        confirmButton.setText(context.getString(R.string.submit));
        cancelButton.setText(context.getString(R.string.cancel));
    }
    
    /**
     * Posts the user's ids to the data-plan URL and, on status "1", builds a wallet-layout dialog
     * with one addDataPlanRow per plan. It reads the context field, so showDataPlans assigns that
     * first.
     */
    private void fetchDataPlans(final MainFragmentActivity activity)
    {
        // The progress dialog shown here is hidden on every reply path by the call after the
        // status branches; the success path hides it once more just before showing the plans
        // dialog.
        activity.showProgressDialog();
        
        ApiClient client = ApiClient.getInstance(activity);
        final AppPrefs prefs = new AppPrefs(activity);
        
        Map<String, String> requestParams = new LinkedHashMap<>();
        
        requestParams.put("auth_token", prefs.getAuthToken());
        requestParams.put("token", prefs.getAccessToken());
        requestParams.put("userId", prefs.getUserId());
        
        final String app_url = prefs.getBaseUrl() + prefs.getDataRechargePlanUrl();
        
        client.post(app_url, requestParams, new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (activity != null)
                {
                    if (response != null)
                    {
                        try
                        {    
                            JSONObject jsonResp = new JSONObject(response);
                            String status = jsonResp.getString("status");
                            
                            // Status "1" builds the dialog, "2" shows session expired, and any
                            // other value shows the server's "message".
                            if (status.equals("1"))
                            {
                                try
                                {
                                    // optJSONArray returns null when "response" is missing or not
                                    // an array. jsonData.length() then throws, the empty catch
                                    // below swallows it, and no dialog appears.
                                    JSONArray jsonData = jsonResp.optJSONArray("response");
                                    ArrayList<JSONObject> dataPlans = new ArrayList<JSONObject>();
                                    JSONObject jData;
                                    
                                    for (int i = 0; i < jsonData.length(); i++)
                                    {
                                        jData = jsonData.getJSONObject(i);
                                        dataPlans.add(jData);
                                    }
                                    
                                    // The wallet layout is reused, with its exclamation icon and
                                    // recharge button hidden and its plans list shown.
                                    CustomDialog dialog = new CustomDialog(activity, .78f, R.color.white, true);
                                    View walletLayout = activity.getLayoutInflater().inflate(R.layout.wallet_layout, null);
                                    
                                    ((LinearLayout)dialog.findViewById(R.id.content_frame)).addView(walletLayout);
                                    dialog.findViewById(R.id.exlamatoryIV).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.rechargeBtnRL).setVisibility(View.GONE);
                                    dialog.setTitle(context.getString(R.string.data));
                                    
                                    TextView tvAmount, tvWalletMsg;
                                    LinearLayout llPlans;
                                    
                                    tvAmount = (TextView)walletLayout.findViewById(R.id.amountTV);
                                    tvAmount.setText(prefs.getTotalData() + " MB");
                                    tvWalletMsg = (TextView)walletLayout.findViewById(R.id.walletMsgTV);
                                    tvWalletMsg.setLineSpacing(2, 1);
                                    tvWalletMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    tvWalletMsg.setGravity(Gravity.CENTER);
                                    tvWalletMsg.setText("Your data is converted in Rupees here. Once converted it will show in your " +
                                            "wallet. You can recharge your number with any amount.");
                                    
                                    llPlans = (LinearLayout)dialog.findViewById(R.id.dataPlanLL);
                                    llPlans.setVisibility(View.VISIBLE);
                                    
                                    // Rows are added in the order the server returned them.
                                    for (int i = 0; i < dataPlans.size(); i++)
                                    {
                                        addDataPlanRow(activity, llPlans, dataPlans.get(i), dialog);
                                    }
                                    
                                    activity.hideProgressDialog();
                                    dialog.show();
                                }
                                catch (Exception e)
                                {}
                                
                            }
                            else if (status.equals("2"))
                            {
                                DialogUtils.showSessionExpired(activity);
                            }
                            else
                            {
                                // getString throws when "message" is missing; the outer catch then
                                // only logs it.
                                DialogUtils.showMessage(activity, jsonResp.getString("message"), true);
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.error(e.getMessage());
                        }
                    }
                    else
                    {
                        // A null response is treated as no connection.
                        DialogUtils.showNoInternet(activity);
                    }
                    
                    activity.hideProgressDialog();
                }
            }
        });
    }
    
    /**
     * Sets up the recharge form in one of three modes, chosen by session flags. The first mode
     * wins when both flags are set, because the checks run in else-if order. Fresh lists and
     * adapters are made on every call.
     */
    private void initRechargeForm(View mainView, final CustomDialog dialog)
    {
        // The title is HTML: the word Recharge, two line breaks, then the balance in large text.
        dialog.setTitle("Recharge<br><br><big>" + session.getUserBalance() + "</big>");
        
        // The password row is shown only for secured payouts; onClick and submitRecharge check the
        // same flag, so a hidden field is neither required nor sent.
        if (session.isPayoutSecured())
        {
            mainView.findViewById(R.id.passwordTR).setVisibility(View.VISIBLE);
        }
        else
        {
            mainView.findViewById(R.id.passwordTR).setVisibility(View.GONE);
        }
        
        // The controller's onClick handles these three views by id. The otherPayoutsTV listener is
        // replaced further down by one that closes this dialog and opens the other payouts.
        mainView.findViewById(R.id.rechargeTV).setOnClickListener(this);
        mainView.findViewById(R.id.otherPayoutsTV).setOnClickListener(this);
        mainView.findViewById(R.id.pickContactIV).setOnClickListener(this);
        
        passwordField = (EditText)mainView.findViewById(R.id.mojoPasswordET);
        mobileField = (EditText)mainView.findViewById(R.id.mobileNumET);
        amountField = (EditText)mainView.findViewById(R.id.amountET);
        operatorSpinner = (Spinner)mainView.findViewById(R.id.operatorSP);
        acharyaCircleSpinner = (Spinner)mainView.findViewById(R.id.acharyaCircleSP);
        acharyaOperatorSpinner = (Spinner)mainView.findViewById(R.id.acharyaOperatorSP);
        acharyaCircleRow = (TableRow)mainView.findViewById(R.id.acharyaCircleTR);
        circleLabel = (TextView)mainView.findViewById(R.id.circleTV);
        amountRow = (TableRow)mainView.findViewById(R.id.amountTR);
        intNumberRow = (TableRow)mainView.findViewById(R.id.intNumberTR);
        
        countryCodeView = (TextView)mainView.findViewById(R.id.intCountryCodeTV);
        intMobileField = (EditText)mainView.findViewById(R.id.intMobileNumET);
        
        // The signup message row is shown, and a tap on its text runs the looping bonus tooltip.
        dialog.findViewById(R.id.signupMsgTR).setVisibility(View.VISIBLE);
        showSignupBonusTip(dialog, (TextView)dialog.findViewById(R.id.signupMsgTV));
        
        // New empty lists on each call mean setupOperatorSpinner always finds operators empty and
        // calls loadOperators.
        rechargeValues = new ArrayList<RechargeValue>();
        operators = new ArrayList<Operator>();
        operatorAdapter = new OperatorAdapter(operators);
        rechargeValueAdapter = new RechargeValueAdapter(rechargeValues);
        
        // In this mode the operator and circle come from fixed string arrays indexed by spinner
        // position in submitRecharge, so the international row is hidden.
        if (session.isAcharyaRechargeVisible())
        {
            acharyaCircleRow.setVisibility(View.VISIBLE);
            acharyaOperatorSpinner.setVisibility(View.VISIBLE);
            mobileField.setVisibility(View.VISIBLE);
            operatorSpinner.setVisibility(View.GONE);
            intNumberRow.setVisibility(View.GONE);
        }
        else if (session.isInternationalRechargeVisible())
        {
            // International mode replaces the mobile field with the prefix and number row and
            // loads operators from the server.
            setupOperatorSpinner();
        }
        else
        {
            // Default mode: a 10-character mobile number and a free amount, with the operator code
            // taken from the operator_code array by position.
            intNumberRow.setVisibility(View.GONE);
            acharyaCircleRow.setVisibility(View.GONE);
            acharyaOperatorSpinner.setVisibility(View.GONE);
            operatorSpinner.setVisibility(View.VISIBLE);
            mobileField.setVisibility(View.VISIBLE);
        }
        
        mainView.findViewById(R.id.otherPayoutsTV).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // Opens the gift card and products dialog with the same Context after closing the
                // recharge dialog.
                showOtherPayouts(context);
            }
        });
    }
    
    /**
     * Binds the other-payouts dialog. The OTP form views are bound first, then both tabs, the
     * product list and the country spinner, and loadCountries is called last to fill the spinner.
     */
    private void initViews(View mainView)
    {
        bindDialogViews(mainView);
        
        giftcardTab = (TextView)mainView.findViewById(R.id.giftcardTV);
        productsTab = (TextView)mainView.findViewById(R.id.productsTV);
        giftcardContainer = (LinearLayout)mainView.findViewById(R.id.giftcardParentLL);
        productContainer = (LinearLayout)mainView.findViewById(R.id.productParentLL);
        productList = (RecyclerView)mainView.findViewById(R.id.productRV);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        
        // The products list scrolls horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productList.setLayoutManager(layoutManager);
        allGiftCards = new ArrayList<LinkedHashMap<String, Object>>();
        filteredGiftCards = new ArrayList<LinkedHashMap<String, Object>>();
        countryMap = new LinkedHashMap<String, String>();
        // The adapter gets the filteredGiftCards list object, which refreshProductList fills in
        // place before notifying.
        offerAdapter = new OfferAdapter(filteredGiftCards);
        productList.setAdapter(offerAdapter);
        countrySpinner = (Spinner)mainView.findViewById(R.id.countrySp);
        countryNames = new ArrayList<String>();
        // The spinner is backed by countryNames, so loadCountries changes that list and calls
        // notifyDataSetChanged.
        countryAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, countryNames);
        countrySpinner.setAdapter(countryAdapter);
        // The listener is attached while the list is still empty; its first selection passes the
        // login gate because initialSelection is still true.
        countrySpinner.setOnItemSelectedListener(countryListener);
        // The gift card tab starts as the active, disabled tab, so a country selection refreshes
        // gift cards until the user switches to products.
        giftcardTab.setEnabled(false);
        giftcardTab.setOnClickListener(tabClickListener);
        productsTab.setOnClickListener(tabClickListener);
        
        if ( (allGiftCards.size() <= 0) || (AppPrefs.giftCardList.size() <= 0))
        {
            loadCountries();
        }
    }
    
    /**
     * Posts the user's ids to the payout main URL and gives the reply to
     * ResponseParser.parsePayouts along with this controller. On status "1" the country spinner is
     * refilled from countryMap's keys.
     */
    private void loadCountries()
    {
        final AppPrefs prefs = new AppPrefs(context);
        
        // Prepare request parameters
        Map<String, String> requestParams = new LinkedHashMap<>();
        
        requestParams.put("userId", prefs.getUserId());
        requestParams.put("token", prefs.getAccessToken());
        requestParams.put("auth_token", prefs.getAuthToken());
        
        final String app_url = prefs.getBaseUrl() + prefs.getPayoutMainUrl();
        
        ApiClient client = ApiClient.getInstance(context);
        
        client.post(app_url, requestParams, new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (context != null)
                {
                    if (response == null)
                    {
                        DialogUtils.showNoInternet(context);
                    }
                    else
                    {
                        ResponseParser parser = new ResponseParser();
                        
                        parser.parsePayouts(context, response, RechargeController.this);
                        
                        // The parser's status decides: "2" shows session expired, "1" rebuilds the
                        // country list, and any other value shows the message kept in prefs.
                        if (parser.status.equals("2"))
                        {
                            DialogUtils.showSessionExpired(context);
                        }
                        else if (parser.status.equals("1"))
                        {
                            // removeAll with the list itself empties it, then the keys are added
                            // in the map's insertion order and the spinner is told to redraw.
                            countryNames.removeAll(countryNames);
                            
                            Set<String> keySet = countryMap.keySet();
                            
                            countryNames.addAll(keySet);
                            countryAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            DialogUtils.showMessage(context, prefs.getMessage(), false);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Fetches international operators and the dial prefix. A placeholder always comes first, and
     * on status "1" with an inner "ok" the list is rebuilt, so index 0 can never be a real
     * operator.
     */
    private void loadOperators()
    {
        Map<String, String> requestParams = new LinkedHashMap<>();
        
        requestParams.put("userId", session.getUserId());
        requestParams.put("token", session.getAccessToken());
        requestParams.put("auth_token", session.getAuthToken());
        
        final String app_url = session.getBaseUrl() + session.getRechargeOperatorUrl();
        
        ApiClient.getInstance(context).post(app_url, requestParams, new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (context != null)
                {
                    if (response == null)
                    {
                        try
                        {
                            DialogUtils.showNoInternet(context);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonResp = new JSONObject(response);
                            String message = jsonResp.optString("message");
                            String status = jsonResp.optString("status");
                            
                            // Status "2" shows session expired and "0" shows the message. Other
                            // values except "1" do nothing.
                            if (status.equals("2"))
                            {
                                DialogUtils.showSessionExpired(context);
                            }
                            else if (status.equals("0"))
                            {
                                DialogUtils.showMessage(context, message, false);
                            }
                            else if (status.equals("1"))
                            {
                                String prefix = jsonResp.optString("prefix");
                                
                                // The prefix is displayed next to the number, prepended to it in
                                // submitRecharge, and used to normalise a picked contact in
                                // onActivityResult.
                                countryCodeView.setText(prefix);
                                
                                // Only "+91" caps the number at 10 characters; with any other
                                // prefix the field keeps the filters it already had.
                                if (prefix.equals("+91"))
                                {
                                    intMobileField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                                }
                                
                                // The operators sit under operator_data.response. getJSONObject
                                // throws if either level is missing, and the empty catch then
                                // leaves the lists unchanged.
                                jsonResp = jsonResp.getJSONObject("operator_data");
                                jsonResp = jsonResp.getJSONObject("response");
                                
                                if (jsonResp.getString("status").equalsIgnoreCase("ok"))
                                {
                                    JSONArray jsonArray = jsonResp.getJSONArray("operators");
                                    
                                    operators.removeAll(operators);
                                    rechargeValues.retainAll(rechargeValues);
                                    
                                    // The placeholder has an empty id. Selecting it neither loads
                                    // amounts (the listener needs position > 0) nor passes onClick
                                    // validation.
                                    Operator op = new Operator();
                                    
                                    op.name = selectAnyText;
                                    operators.add(op);
                                    
                                    // getString throws on a missing key, so one bad entry ends the
                                    // loop with the list partly filled and neither adapter
                                    // notified.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        jsonResp = jsonArray.getJSONObject(i);
                                        op = new Operator();
                                        op.id = jsonResp.getString("id");
                                        op.name = jsonResp.getString("name");
                                        op.countryId = jsonResp.getString("country_id");
                                        op.checkMobileAccepted = jsonResp.getString("check_mobile_accepted");
                                        operators.add(op);
                                    }
                                    
                                    operatorAdapter.notifyDataSetChanged();
                                    rechargeValueAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    // Shown when the inner response status is anything but "ok",
                                    // ignoring case.
                                    Toast.makeText(context, "Currently recharge service is not available.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Asks the server for the amounts of the operator selected in operatorSpinner and appends them
     * to rechargeValues. The spinner listener clears that list before calling this.
     */
    private void loadRechargeValues()
    {
        ((MainFragmentActivity)context).showProgressDialog();
        
        // This is called only for position > 0, so it always reads a real operator's id, never the
        // placeholder's empty one.
        int pos = operatorSpinner.getSelectedItemPosition();
        Map<String, String> requestParams = new LinkedHashMap<>();
        
        requestParams.put("userId", session.getUserId());
        requestParams.put("token", session.getAccessToken());
        requestParams.put("auth_token", session.getAuthToken());
        requestParams.put("operator_id", operators.get(pos).id);
        
        final String app_url = session.getBaseUrl() + session.getRechargeAmountUrl();
        
        ApiClient.getInstance(context).post(app_url, requestParams, new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (context != null)
                {
                    if (response == null)
                    {
                        try
                        {
                            DialogUtils.showNoInternet(context);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonResp = new JSONObject(response);
                            String message = jsonResp.optString("message");
                            String status = jsonResp.optString("status");
                            
                            if (status.equals("2"))
                            {
                                DialogUtils.showSessionExpired(context);
                            }
                            else if (status.equals("0"))
                            {
                                DialogUtils.showMessage(context, message, false);
                            }
                            else if (status.equals("1"))
                            {
                                // The amounts sit under recharge_value.response; a missing level
                                // throws and the empty catch ignores it.
                                jsonResp = jsonResp.getJSONObject("recharge_value");
                                jsonResp = jsonResp.getJSONObject("response");
                                
                                if (jsonResp.getString("status").equalsIgnoreCase("ok"))
                                {
                                    JSONArray jsonArray = jsonResp.getJSONArray("values");
                                    
                                    rechargeValues.retainAll(rechargeValues);
                                    
                                    RechargeValue value = null;
                                    
                                    // Each value keeps its own currency, which submitRecharge
                                    // posts as currency_code for the chosen amount.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        jsonResp = jsonArray.getJSONObject(i);
                                        value = new RechargeValue();
                                        value.operatorId = jsonResp.getString("operator_id");
                                        value.checkMobileAccepted = jsonResp.getString("check_mobile_accepted");
                                        value.currency = jsonResp.getString("operator_currency");
                                        value.amount = jsonResp.getString("operator_value");
                                        rechargeValues.add(value);
                                    }
                                    
                                    rechargeValueAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    Toast.makeText(context, "Currently recharge service is not available.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (Exception e)
                        {}
                    }
                    
                    ((MainFragmentActivity)context).hideProgressDialog();
                }
            }
        });
    }
    
    /**
     * Rebuilds the gift card rows for the country selected in countrySpinner. getSelectedItem()
     * returns null when nothing is selected, and toString then throws, so the spinner must have a
     * selection before this runs.
     */
    private void refreshGiftCardsView()
    {
        // countryGiftCardList is a static list kept on AppPrefs. It is emptied and refilled from
        // giftCardList here, so after this call it holds only cards that pass the current country
        // filter.
        AppPrefs.countryGiftCardList.removeAll(AppPrefs.countryGiftCardList);
        
        for (LinkedHashMap<String, Object> mp : AppPrefs.giftCardList)
        {
            // Keep cards for the selected country or global ones, unless the selected country is listed on the card
            if ( ( ( (mp.get("country").equals(countrySpinner.getSelectedItem().toString())) ||
                    (mp.get("country").equals("Global"))) &&
                    (! ( (ArrayList<PayoutOption>)mp.get("value")).get(0).countries
                            .contains(countrySpinner.getSelectedItem().toString()))))
            {
                // Example: with "Kenya" selected, a card whose country is "Global" and whose first
                // option lists "Kenya" in countries is left out, while a card whose country is
                // "Kenya" with an empty countries list is kept.
                AppPrefs.countryGiftCardList.add(mp);
            }
        }
        
        // The old rows are removed before the new ones are added, so rows are not repeated when
        // the country or tab changes.
        if ( (giftcardContainer != null) && (giftcardContainer.getChildCount() > 0))
        {
            giftcardContainer.removeAllViews();
            giftcardContainer.refreshDrawableState();
        }
        
        for (LinkedHashMap<String, Object> card : AppPrefs.countryGiftCardList)
        {
            addGiftCardRow(card);
        }
    }
    
    /**
     * Refilters allGiftCards into filteredGiftCards with the same country rule as the gift card
     * rows. When allGiftCards is empty, the adapter is detached so the list shows nothing.
     */
    private void refreshProductList()
    {
        if (allGiftCards.size() <= 0)
        {
            productList.setAdapter(null);
        }
        else
        {
            filteredGiftCards.removeAll(filteredGiftCards);
            
            for (LinkedHashMap<String, Object> mp : allGiftCards)
            {
                // The selected item is compared as an Object here; the spinner's items are
                // Strings, so equals gives the same result as the toString form used for gift
                // cards.
                if ( ( ( (mp.get("country").equals(countrySpinner.getSelectedItem())) ||
                        (mp.get("country").equals("Global"))) &&
                        (! ( (ArrayList<PayoutOption>)mp.get("value")).get(0).countries
                                .contains(countrySpinner.getSelectedItem().toString()))))
                {
                    filteredGiftCards.add(mp);
                }
            }
            
            offerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Posts the chosen plan id. On status "1" it stores the new main balance and total data,
     * refreshes the activity's stats, and closes the plans dialog with a success toast.
     */
    private void redeemDataPlan(final MainFragmentActivity activity, String planId, final Dialog dialog)
    {
        activity.showProgressDialog();
        
        ApiClient client = ApiClient.getInstance(activity);
        final AppPrefs prefs = new AppPrefs(activity);
        
        Map<String, String> requestParams = new LinkedHashMap<>();
        
        requestParams.put("auth_token", prefs.getAuthToken());
        requestParams.put("token", prefs.getAccessToken());
        requestParams.put("userId", prefs.getUserId());
        requestParams.put("plan_id", planId);
        
        final String app_url = prefs.getBaseUrl() + prefs.getRedeemDataUrl();
        
        client.post(app_url, requestParams, new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (activity != null)
                {
                    if (response != null)
                    {
                        try
                        {
                            JSONObject jsonResp = new JSONObject(response);
                            String status = jsonResp.getString("status");
                            
                            if (status.equals("1"))
                            {
                                // Both values come from optString, so a missing key stores an
                                // empty string.
                                prefs.setUserBalance(jsonResp.optString("main_balance"));
                                prefs.setTotalData(jsonResp.optString("total_data"));
                                activity.refreshStats();
                                activity.hideProgressDialog();
                                dialog.dismiss();
                                Toast.makeText(activity, "Congratulations you have successfully redeemed data to your main balance.", Toast.LENGTH_LONG).show();
                            }
                            else if (status.equals("2"))
                            {
                                DialogUtils.showSessionExpired(activity);
                            }
                            else
                            {
                                DialogUtils.showMessage(activity, jsonResp.getString("message"), true);
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.error(e.getMessage());
                        }
                    }
                    else
                    {
                        DialogUtils.showNoInternet(activity);
                    }
                    
                    // Runs on every reply path; on success the progress dialog has already been
                    // hidden once before the toast.
                    activity.hideProgressDialog();
                }
            }
        });
    }
    
    /**
     * Switches the form to international mode: the circle row is relabelled for amounts and given
     * rechargeValueAdapter, the mobile field gives way to the prefix and number row, and operators
     * are fetched when the list is empty.
     */
    private void setupOperatorSpinner()
    {
        circleLabel.setText(context.getString(R.string.amount));
        acharyaCircleRow.setVisibility(View.VISIBLE);
        operatorSpinner.setVisibility(View.VISIBLE);
        amountRow.setVisibility(View.GONE);
        acharyaOperatorSpinner.setVisibility(View.GONE);
        mobileField.setVisibility(View.GONE);
        intNumberRow.setVisibility(View.VISIBLE);
        operatorSpinner.setAdapter(operatorAdapter);
        acharyaCircleSpinner.setAdapter(rechargeValueAdapter);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Position 0 is the placeholder, so picking it leaves the amounts of the last real
                // operator in place.
                if (position > 0)
                {
                    // The amounts are cleared and the spinner redrawn before the request, so stale
                    // amounts do not show while the new ones load.
                    rechargeValues.removeAll(rechargeValues);
                    rechargeValueAdapter.notifyDataSetChanged();
                    loadRechargeValues();
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                
            }
        });
        
        if ( ( (operators != null) && (operators.size() == 0)))
        {
            loadOperators();
        }
    }
    
    /**
     * Shows the two-step form in otpRow. With otpMode false it asks for phone number and password;
     * with otpMode true it shows the submitted number and asks for the OTP. The confirm button
     * then posts verifyPayoutOtp for step one and one of the two OTP submit methods for step two.
     */
    private void setupOtpForm(final PayoutOption option)
    {
        otpRow.setVisibility(View.VISIBLE);
        mobileLabel.setVisibility(View.GONE);
        // Both fields are cleared first, so text from an earlier attempt never carries into either
        // step.
        secondaryField.setText("");
        primaryField.setText("");
        
        if (!otpMode)
        {
            secondaryLabel.setText(context.getString(R.string.mojo_password));
            primaryField.setHint(context.getString(R.string.ten_digit_mob));
            secondaryField.setHint(context.getString(R.string.mojo_password));
            secondaryField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Prefills the saved mobile number, and the label then shows which case applies.
            primaryField.setText(session.getMRupeeMobNum());
            primaryField.setVisibility(View.VISIBLE);
            primaryLabel.setVisibility(View.VISIBLE);
            secondaryField.setVisibility(View.VISIBLE);
            secondaryLabel.setVisibility(View.VISIBLE);
            
            // The saved-number label is used only when the prefilled text matches and is not
            // empty; with no saved number the OTP message label is shown.
            if (primaryField.getText().toString().equals(session.getMRupeeMobNum()) &&
                    (primaryField.getText().toString().length() > 0))
            {
                primaryLabel.setText(context.getString(R.string.enter_mobile_number));
            }
            else
            {
                primaryLabel.setText(context.getString(R.string.enter_otp_msg));
            }
            
            // Relabels on every edit. Unlike the check above there is no length test, so clearing
            // the field while the saved number is empty also counts as a match and shows the
            // mobile-number label.
            primaryField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (primaryField.getText().toString().equals(session.getMRupeeMobNum()))
                    {
                        primaryLabel.setText(context.getString(R.string.enter_mobile_number));
                    }
                    else
                    {
                        primaryLabel.setText(context.getString(R.string.enter_otp_msg));
                    }
                }
            });
            
            // Without secured payout the password is hidden and set to "1", so the non-empty check
            // on confirm passes and "1" is posted as the password.
            if (!session.isPayoutSecured())
            {
                secondaryField.setVisibility(View.GONE);
                secondaryField.setText("1");
                secondaryLabel.setVisibility(View.GONE);
            }
        }
        else
        {
            // Step two: only the secondary field stays visible for the OTP, and mobileLabel shows
            // submittedMobile.
            secondaryLabel.setText(context.getString(R.string.enter_recieved_otp));
            mobileLabel.setText(context.getString(R.string.mobile_hash) + submittedMobile);
            secondaryLabel.setHint(context.getString(R.string.six_digit_otp));
            secondaryField.setInputType(InputType.TYPE_CLASS_TEXT);
            secondaryField.setVisibility(View.VISIBLE);
            secondaryLabel.setVisibility(View.VISIBLE);
            mobileLabel.setVisibility(View.VISIBLE);
            primaryField.setVisibility(View.GONE);
            primaryLabel.setVisibility(View.GONE);
        }
        
        // otpMode is read when the button is clicked, not when this listener is set, so the same
        // listener serves whichever step is showing at that moment.
        this.confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (otpMode)
                {
                    // The OTP must not be empty. The request carries submittedMobile from step
                    // one, the OTP and the option id.
                    if (!secondaryField.getText().toString().equals(""))
                    {
                        requestParams = new LinkedHashMap<>();
                        
                        requestParams.put("user_id", session.getUserId());
                        requestParams.put("mobile", submittedMobile);
                        requestParams.put("otp", secondaryField.getText().toString());
                        requestParams.put("token", session.getAccessToken());
                        requestParams.put("goalId", option.id + "");
                        requestParams.put("auth_token", session.getAuthToken());
                        requestParams.put("emailVerified", session.getPayoutEmailId());
                        requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
                        requestParams.put("mobile_verified", session.getPayoutMobileNum());
                        requestParams.put("mobile_code", session.getPayoutMobileId());
                        
                        // Either target posts requestParams to the same payout OTP URL. They
                        // differ only in how a null reply is handled.
                        if (option.paymentMode.equals("mrupee"))
                        {
                            submitMrupeePayout();
                        }
                        else
                        {
                            submitPaymentDetails();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, context.getString(R.string.fields_compulsary_msg), Toast.LENGTH_LONG)
                                .show();
                    }
                }
                else
                {
                    // Both the phone number and the password (or the hidden "1") must be
                    // non-empty.
                    if ( ( !secondaryField.getText().toString().equals(""))
                            && (!primaryField.getText().toString().equals("")))
                    {
                        // Stored before the request so that step two can display it and send it
                        // again.
                        submittedMobile = primaryField.getText().toString();
                        requestParams = new LinkedHashMap<>();
                        
                        requestParams.put("user_id", session.getUserId());
                        requestParams.put("pay_mode", option.paymentMode);
                        requestParams.put("mobile", primaryField.getText().toString());
                        requestParams.put("password", secondaryField.getText().toString());
                        requestParams.put("goalId", option.id + "");
                        requestParams.put("token", session.getAccessToken());
                        requestParams.put("auth_token", session.getAuthToken());
                        requestParams.put("emailVerified", session.getPayoutEmailId());
                        requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
                        requestParams.put("mobile_verified", session.getPayoutMobileNum());
                        requestParams.put("mobile_code", session.getPayoutMobileId());
                        verifyPayoutOtp(option);
                    }
                    else
                    {
                        Toast.makeText(context, context.getString(R.string.fields_compulsary_msg), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only hides the form; otpMode keeps its value, so the next setupOtpForm
                // call opens the same step.
                otpRow.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Makes the anchor open a looping animated tooltip about the signup bonus. The bubble is
     * capped at half the display width, e.g. 540 px on a 1080 px wide display.
     */
    private void showSignupBonusTip(final CustomDialog dialog, View anchor)
    {
        anchor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                
                display.getSize(size);
                
                TextView t = new TextView(context);
                
                t.setMaxWidth(size.x / 2);
                t.setSingleLine(false);
                t.setPadding(8, 8, 8, 8);
                t.setTextColor(Color.WHITE);
                t.setText(Html.fromHtml("&#8377;50 Signup Bonus Can be used after &#8377;250 earning"));
                t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                new AnimationBuilder(context).setContent(t).setColor(context.getResources().getColor(R.color.blue_shade1))
                        .setAnchor(view).setStartDelay(1).setKeyframes(1, 1000, new float[] { 800f, -100f, -50f, 50f, -10f })
                        .setFade(1, 500, 0f, 800f).setScale(1000, 0.3f, 1.0f).setLoop(true).setClip(false).setMargins(24, 24)
                        .setGravity(Gravity.NO_GRAVITY).start();
            }
        });
    }
    
    /**
     * Posts requestParams, which the OTP step has built, to the payout OTP URL. Status "2" means
     * session expired and "3" shows the message and clears the stored verification. Any other
     * status shows an HTML message whose tap saves the number on "1" and returns the form to step
     * one.
     */
    private void submitMrupeePayout()
    {
        ((MainFragmentActivity)context).showProgressDialog();
        ApiClient.getInstance(context).post(session.getBaseUrl() + session.getPayoutOtpUrl(), requestParams,
                new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                // A null response hides the progress dialog and reports no connection; the
                // exception guard covers a context that can no longer show a dialog.
                if (response == null)
                {
                    try
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        DialogUtils.showNoInternet(context);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    final ResponseParser parser = new ResponseParser();
                    
                    parser.parse(response, context);
                    // Every non-null reply hides the OTP form before the status is checked.
                    otpRow.setVisibility(View.GONE);
                    
                    if (parser.status.equals("2"))
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        DialogUtils.showSessionExpired(context);
                    }
                    else if (parser.status.equals("3"))
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        DialogUtils.showMessage(context, session.getMessage(), true);
                        
                        // Verification type "1" clears the picked account and "2" logs out of
                        // Digits, so the next payout has to verify again.
                        if (session.getPayoutVerificationType().equals("1"))
                        {
                            accountHelper.selectedAccount = null;
                        }
                        else if (session.getPayoutVerificationType().equals("2"))
                        {
                            Digits.logout();
                        }
                    }
                    else
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        
                        // showHtmlMessage returns the dialog at index 0 and its clickable text at
                        // index 1; the tap handler needs both.
                        final ArrayList<Object> list = DialogUtils.showHtmlMessage(context, session.getMessage());
                        final Dialog dialog = (Dialog)list.get(0);
                        TextView t = (TextView)list.get(1);
                        
                        t.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Only a successful "1" saves submittedMobile as the mobile number
                                // that step one prefills next time.
                                if (parser.status.equals("1"))
                                {
                                    session.setMRupeeMobNum(submittedMobile);
                                }
                                
                                otpMode = false;
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Matches submitMrupeePayout step for step, except that a null reply is reported only while
     * context is non-null.
     */
    private void submitPaymentDetails()
    {
        ((MainFragmentActivity)context).showProgressDialog();
        ApiClient.getInstance(context).post(session.getBaseUrl() + session.getPayoutOtpUrl(), requestParams,
                new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (response == null)
                {
                    if (context != null)
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        DialogUtils.showNoInternet(context);
                    }
                }
                else
                {
                    final ResponseParser parser = new ResponseParser();
                    
                    parser.parse(response, context);
                    otpRow.setVisibility(View.GONE);
                    
                    if (parser.status.equals("2"))
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        DialogUtils.showSessionExpired(context);
                    }
                    else if (parser.status.equals("3"))
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        DialogUtils.showMessage(context, session.getMessage(), true);
                        
                        if (session.getPayoutVerificationType().equals("1"))
                        {
                            accountHelper.selectedAccount = null;
                        }
                        else if (session.getPayoutVerificationType().equals("2"))
                        {
                            Digits.logout();
                        }
                    }
                    else
                    {
                        ((MainFragmentActivity)context).hideProgressDialog();
                        
                        final ArrayList<Object> list = DialogUtils.showHtmlMessage(context, session.getMessage());
                        final Dialog dialog = (Dialog)list.get(0);
                        TextView t = (TextView)list.get(1);
                        
                        t.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if (parser.status.equals("1"))
                                {
                                    session.setMRupeeMobNum(submittedMobile);
                                }
                                
                                otpMode = false;
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Posts requestParams to the payout URL for the dialogs in requestPayout and
     * showGiftcardPayout. Status "2" and "3" are handled as in the OTP submits; any other status
     * shows an HTML message whose tap only dismisses it.
     */
    private void submitPayoutDetails()
    {
        // The null check keeps the cast from running on a missing context; the request itself is
        // still sent.
        if (context != null)
        {
            ((MainFragmentActivity)context).showProgressDialog();
        }
        
        ApiClient.getInstance(context).post(session.getBaseUrl() + session.getPayoutUrl(), requestParams,
                new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (context != null)
                {
                    if (response == null)
                    {
                        try
                        {
                            DialogUtils.showNoInternet(context);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        ResponseParser parser = new ResponseParser();
                        
                        parser.parse(response, context);
                        
                        if (parser.status.equals("2"))
                        {
                            DialogUtils.showSessionExpired(context);
                        }
                        else if (parser.status.equals("3"))
                        {
                            DialogUtils.showMessage(context, session.getMessage(), true);
                            
                            if (session.getPayoutVerificationType().equals("1"))
                            {
                                accountHelper.selectedAccount = null;
                            }
                            else if (session.getPayoutVerificationType().equals("2"))
                            {
                                Digits.logout();
                            }
                        }
                        else
                        {
                            final ArrayList<Object> list = DialogUtils.showHtmlMessage(context, session.getMessage());
                            final Dialog dialog = (Dialog)list.get(0);
                            TextView t = (TextView)list.get(1);
                            
                            t.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    
                    ((MainFragmentActivity)context).hideProgressDialog();
                }
            }
        });
    }
    
    /**
     * Posts step one of the OTP form (phone number and password) to the payout URL. Status "1"
     * sets otpMode, and tapping the result message then reopens the form at the OTP step. Status
     * "3" clears the stored verification and shows no HTML message.
     */
    private void verifyPayoutOtp(final PayoutOption option)
    {
        ((MainFragmentActivity)context).showProgressDialog();
        ApiClient.getInstance(context).post(session.getBaseUrl() + session.getPayoutUrl(), requestParams,
                new ResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if (response == null)
                {
                    try
                    {
                        DialogUtils.showNoInternet(context);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    final ResponseParser parser = new ResponseParser();
                    
                    parser.parse(response, context);
                    // The form is hidden for every reply; a tap on the message after status "1"
                    // opens it again through setupOtpForm.
                    otpRow.setVisibility(View.GONE);
                    
                    if (parser.status.equals("2"))
                    {
                        DialogUtils.showSessionExpired(context);
                    }
                    else
                    {
                        if (parser.status.equals("1"))
                        {
                            otpMode = true;
                        }
                        else if (parser.status.equals("3"))
                        {
                            DialogUtils.showMessage(context, session.getMessage(), true);
                            
                            if (session.getPayoutVerificationType().equals("1"))
                            {
                                accountHelper.selectedAccount = null;
                            }
                            else if (session.getPayoutVerificationType().equals("2"))
                            {
                                Digits.logout();
                            }
                        }
                        
                        // Statuses other than "2" and "3", including "1", show the HTML message.
                        // The tap reopens the form only when otpMode is true and always dismisses
                        // the message.
                        if (!parser.status.equals("3"))
                        {
                            final ArrayList<Object> list = DialogUtils.showHtmlMessage(context, session.getMessage());
                            final Dialog dialog = (Dialog)list.get(0);
                            TextView t = (TextView)list.get(1);
                            
                            t.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    if (otpMode)
                                    {
                                        setupOtpForm(option);
                                    }
                                    
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
                
                ( (MainFragmentActivity)context).hideProgressDialog();
            }
        });
    }
    
    /**
     * Handles three kinds of result: the account picker's request code, the two codes passed to
     * accountHelper.handleResult, and 1003, the contact pick started in onClick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == AccountPicker.REQUEST_PICK_ACCOUNT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The picked account name is stored on the helper and in the session, and a
                // progress dialog is shown; this method does not hide it.
                accountHelper.selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                accountHelper.onAccountPicked(context);
                session.setAccountName(accountHelper.selectedAccount);
                ((MainFragmentActivity)context).showProgressDialog();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Toast.makeText(context, "You must pick an account", Toast.LENGTH_SHORT).show();
            }
        }
        else if ( (requestCode == 1001 || requestCode == 1002) && resultCode == Activity.RESULT_OK)
        {
            accountHelper.handleResult(resultCode, data);
        }
        else if (requestCode == 1003 && resultCode == Activity.RESULT_OK)
        {
            Uri contactUri = data.getData();
            String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
            // loadInBackground runs the query on the calling thread and returns the cursor
            // directly.
            Cursor cursor = new CursorLoader(context, contactUri, projection, null, null, null).loadInBackground();
            
            cursor.moveToFirst();
            
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            
            // In international mode the number is normalised against the displayed prefix; in the
            // other modes an empty prefix is passed.
            if (session.isInternationalRechargeVisible())
            {
                intMobileField.setText(TextUtils2.normalizePhoneNumber(number, countryCodeView.getText().toString()));
            }
            else
            {
                mobileField.setText(TextUtils2.normalizePhoneNumber(number, ""));
            }
        }
    }
    
    /**
     * Handles the recharge form's clicks: the contact picker icon and the recharge button. Every
     * click first disables the view for 3000 ms to block repeated taps.
     */
    @Override
    public void onClick(final View view)
    {
        view.setEnabled(false);
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (view != null)
                {
                    view.setEnabled(true);
                }
            }
        }, 3000);
        
        switch (view.getId())
        {
            // Starts the phone contact picker with request code 1003, which onActivityResult
            // handles. If no activity can be started, a no-data toast appears instead.
            case R.id.pickContactIV:
                try
                {
                    Intent i = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                    
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    ((Activity)context).startActivityForResult(i, 1003);
                }
                catch (Exception ex)
                {
                    TextUtils2.showToast(context, view, context.getString(R.string.no_data_found));
                }
                
                break;
            
            case R.id.rechargeTV:
                // Same gate as the country spinner: with no review given and rewards disabled,
                // login is required and the recharge stops.
                if ( ( (!session.isReviewGiven()) && (!MainFragmentActivity.rewardsEnabled)))
                {
                    loginHelper.requireLogin(true);
                    break;
                }
                
                // In international mode the number must be non-empty, the operator must not be
                // the index 0 placeholder and an amount must be picked in the spinner (none while
                // the operator's amounts have not loaded). The other modes need exactly 10
                // characters in mobileField and then a non-empty amount.
                if (session.isInternationalRechargeVisible())
                {
                    if (intMobileField.getText().length() == 0)
                    {
                        TextUtils2.showToast(context, view, context.getString(R.string.enter_valid_number));
                        break;
                    }
                    else if (operatorSpinner.getSelectedItemPosition() == 0)
                    {
                        TextUtils2.showToast(context, view, context.getString(R.string.select_valid_operator));
                        break;
                    }
                    else if (acharyaCircleSpinner.getSelectedItemPosition() < 0)
                    {
                        TextUtils2.showToast(context, view, context.getString(R.string.enter_valid_amount));
                        break;
                    }
                }
                else if ( (mobileField.getText().length() != 10))
                {
                    TextUtils2.showToast(context, view, context.getString(R.string.enter_valid_number));
                    break;
                }
                else if (amountField.getText().length() <= 0)
                {
                    TextUtils2.showToast(context, view, context.getString(R.string.enter_valid_amount));
                    break;
                }
                
                // The password is required only for secured payouts, which matches the rows
                // initRechargeForm shows.
                if (session.isPayoutSecured() && (passwordField.getText().length() <= 0))
                {
                    TextUtils2.showToast(context, view, context.getString(R.string.enter_valid_password));
                    break;
                }
                
                // pendingAction 1 marks the recharge form as the source; when handlePayoutMethod
                // returns 0, submitRecharge runs at once.
                pendingAction = 1;
                
                if (PayoutHelper.handlePayoutMethod(context, session, this) == 0)
                {
                    submitRecharge();
                }
                
                break;
        }
    }
    
    /**
     * Checks the option's amount against the user's rewards, then chooses a dialog by option type.
     * The first branch matches on paymentMode and the second on goalType; after them come
     * giftcard, coupon, and an update-app message for anything else. Example: rewards 500 and
     * amount 1000 gives the insufficient-balance message and no dialog.
     */
    public void requestPayout(final PayoutOption option)
    {
        if (context != null)
        {
            ((MainFragmentActivity)context).hideProgressDialog();
            
            if (session.getRewards() >= option.amount)
            {
                if (option.paymentMode.equals("paypal"))
                {
                    // The password_change layout is reused: the old-password pair becomes the
                    // email input and the new-password pair becomes the password.
                    final CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, false);
                    View dialogView = ( (Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
                    
                    ( (LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
                    dialog.setTitle(context.getString(R.string.payment_details));
                    
                    TextView tvOldPassword, tvNewPassword;
                    EditText etOldPassword, etNewPassword;
                    
                    etOldPassword = (EditText)dialog.findViewById(R.id.etoldPass);
                    etNewPassword = (EditText)dialog.findViewById(R.id.etnewPass);
                    tvNewPassword = (TextView)dialog.findViewById(R.id.tvnewpass);
                    tvOldPassword = (TextView)dialog.findViewById(R.id.tvoldpass);
                    tvOldPassword.setText(context.getString(R.string.paypal_email));
                    etOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    etNewPassword.setText("");
                    // The email field is prefilled with the stored email address, and the password
                    // field starts empty.
                    etOldPassword.setText(session.getPaypalEmail());
                    tvNewPassword.setText(context.getString(R.string.mojo_password));
                    
                    final Button payoutBtn, cancelBtn;
                    
                    payoutBtn = (Button)dialog.findViewById(R.id.btChange);
                    cancelBtn = (Button)dialog.findViewById(R.id.btCancel);
                    payoutBtn.setText(context.getString(R.string.payout));
                    
                    // With payout not secured, the password pair is hidden but the field still
                    // holds "", so an empty password is posted.
                    if (!session.isPayoutSecured())
                    {
                        tvNewPassword.setVisibility(View.GONE);
                        etNewPassword.setVisibility(View.GONE);
                    }
                    
                    // This branch does not check the inputs; the request is sent and the dialog
                    // closed on every press.
                    payoutBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            requestParams = new LinkedHashMap<>();
                            
                            requestParams.put("user_id", session.getUserId());
                            requestParams.put("pay_mode", option.paymentMode);
                            requestParams.put("paypal_email", etOldPassword.getText().toString());
                            requestParams.put("password", etNewPassword.getText().toString());
                            requestParams.put("goalType", option.goalType);
                            requestParams.put("goalId", option.id + "");
                            requestParams.put("token", session.getAccessToken());
                            requestParams.put("auth_token", session.getAuthToken());
                            requestParams.put("emailVerified", session.getPayoutEmailId());
                            requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
                            requestParams.put("mobile_verified", session.getPayoutMobileNum());
                            requestParams.put("mobile_code", session.getPayoutMobileId());
                            submitPayoutDetails();
                            dialog.dismiss();
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else if (option.goalType.equals("Paytm"))
                {
                    // Same reuse of password_change, but the standard old-password field is hidden
                    // and an alternate input and an extra row are shown in its place.
                    final CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, false);
                    View dialogView = ( (Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
                    
                    ( (LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
                    dialog.setTitle(context.getString(R.string.payment_details));
                    dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
                    dialog.findViewById(R.id.paytmSpl).setVisibility(View.VISIBLE);
                    
                    TextView tvOldPassword, tvNewPassword;
                    EditText etOldPassword, etNewPassword;
                    
                    etOldPassword = (EditText)dialog.findViewById(R.id.etoldPassPaytm);
                    etNewPassword = (EditText)dialog.findViewById(R.id.etnewPass);
                    tvNewPassword = (TextView)dialog.findViewById(R.id.tvnewpass);
                    tvOldPassword = (TextView)dialog.findViewById(R.id.tvoldpass);
                    tvOldPassword.setText(context.getString(R.string.paytm_email));
                    etOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    etNewPassword.setText("");
                    etOldPassword.setText(session.getPaypalEmail());
                    tvNewPassword.setText(context.getString(R.string.mojo_password));
                    
                    final Button payoutBtn, cancelBtn;
                    
                    payoutBtn = (Button)dialog.findViewById(R.id.btChange);
                    cancelBtn = (Button)dialog.findViewById(R.id.btCancel);
                    payoutBtn.setText(context.getString(R.string.payout));
                    
                    if (!session.isPayoutSecured())
                    {
                        tvNewPassword.setVisibility(View.GONE);
                        etNewPassword.setVisibility(View.GONE);
                    }
                    
                    final TextView tvNumber = (TextView)dialog.findViewById(R.id.numberTV);
                    
                    etOldPassword.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void afterTextChanged(Editable editable)
                        {
                            
                        }
                        
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3)
                        {
                            
                        }
                        
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i1, int i2, int i3)
                        {
                            if (TextUtils.isDigitsOnly(charSequence))
                            {
                                tvNumber.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                tvNumber.setVisibility(View.GONE);
                            }
                        }
                    });
                    payoutBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            requestParams = new LinkedHashMap<>();
                            
                            requestParams.put("user_id", session.getUserId());
                            // pay_mode is a fixed string here, not option.paymentMode, because
                            // this branch was chosen by goalType.
                            requestParams.put("pay_mode", "paytm");
                            requestParams.put("paypal_email", etOldPassword.getText().toString());
                            requestParams.put("password", etNewPassword.getText().toString());
                            requestParams.put("goalType", option.goalType);
                            requestParams.put("goalId", option.id + "");
                            requestParams.put("token", session.getAccessToken());
                            requestParams.put("auth_token", session.getAuthToken());
                            requestParams.put("emailVerified", session.getPayoutEmailId());
                            requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
                            requestParams.put("mobile_verified", session.getPayoutMobileNum());
                            requestParams.put("mobile_code", session.getPayoutMobileId());
                            submitPayoutDetails();
                            dialog.dismiss();
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else if (option.paymentMode.equals("giftcard"))
                {
                    // The giftcard branch asks only for the password and will not submit an empty
                    // one.
                    final CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, false);
                    View dialogView = ( (Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
                    
                    ( (LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
                    dialog.setTitle(context.getString(R.string.payment_details));
                    dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
                    dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
                    
                    TextView tvNewPassword;
                    final EditText etNewPassword;
                    
                    etNewPassword = (EditText)dialog.findViewById(R.id.etnewPass);
                    tvNewPassword = (TextView)dialog.findViewById(R.id.tvnewpass);
                    tvNewPassword.setText(context.getString(R.string.enter_mojo_password));
                    
                    final Button payoutBtn, cancelBtn;
                    
                    payoutBtn = (Button)dialog.findViewById(R.id.btChange);
                    cancelBtn = (Button)dialog.findViewById(R.id.btCancel);
                    payoutBtn.setText(context.getString(R.string.payout));
                    payoutBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if ( !etNewPassword.getText().toString().equals(""))
                            {
                                requestParams = new LinkedHashMap<>();
                                
                                requestParams.put("user_id", session.getUserId());
                                requestParams.put("pay_mode", option.paymentMode);
                                requestParams.put("goalType", option.goalType);
                                requestParams.put("password", etNewPassword.getText().toString());
                                requestParams.put("goalId", option.id + "");
                                requestParams.put("token", session.getAccessToken());
                                requestParams.put("auth_token", session.getAuthToken());
                                requestParams.put("emailVerified", session.getPayoutEmailId());
                                requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
                                requestParams.put("mobile_verified", session.getPayoutMobileNum());
                                requestParams.put("mobile_code", session.getPayoutMobileId());
                                submitPayoutDetails();
                                dialog.dismiss();
                            }
                            else
                            {
                                Toast.makeText(context, context.getString(R.string.enter_valid_password), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    
                    // When payout is not secured the dialog becomes a confirmation. The title is
                    // replaced, the label asks whether to pay out, and the hidden field holds "1"
                    // so the empty check passes.
                    if (session.isPayoutSecured())
                    {
                        dialog.show();
                    }
                    else
                    {
                        ( (TextView)dialog.findViewById(R.id.dialogTitle)).setText(context.getString(R.string.information));
                        tvNewPassword.setText(context.getString(R.string.want_payout));
                        etNewPassword.setText("1");
                        etNewPassword.setVisibility(View.GONE);
                        dialog.show();
                    }
                }
                else if (option.paymentMode.equals("coupon"))
                {
                    // titleView and the OTP form are bound by initViews in showOtherPayouts, so
                    // this branch needs that dialog to have been built first.
                    titleView.setText(context.getString(R.string.coupon_payout));
                    setupOtpForm(option);
                }
                else
                {
                    DialogUtils.showMessage(context, context.getString(R.string.update_app_avail_service_msg), true);
                }
            }
            else
            {
                DialogUtils.showMessage(context, context.getString(R.string.sufficient_mojo_msg), false);
            }
        }
    }
    
    /**
     * Sets context and session before fetchDataPlans reads them. It does not create a LoginHelper
     * or an AccountPicker.
     */
    public void showDataPlans(MainFragmentActivity activity)
    {
        this.context = activity;
        this.session = new AppPrefs(activity);
        fetchDataPlans(activity);
    }
    
    /**
     * Same as the giftcard branch of requestPayout, but for the offer dialog: any payment mode
     * other than giftcard gets the update-app message, and too few rewards get the
     * insufficient-balance message.
     */
    public void showGiftcardPayout(final PayoutOption option)
    {
        ((MainFragmentActivity)context).hideProgressDialog();
        
        if (session.getRewards() >= option.amount)
        {
            if (option.paymentMode.equals("giftcard"))
            {
                final CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, false);
                View dialogView = ( (Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
                
                ( (LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
                dialog.setTitle(context.getString(R.string.payment_details));
                dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
                dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
                
                TextView tvNewPassword;
                final EditText etNewPassword;
                
                etNewPassword = (EditText)dialog.findViewById(R.id.etnewPass);
                tvNewPassword = (TextView)dialog.findViewById(R.id.tvnewpass);
                tvNewPassword.setText(context.getString(R.string.enter_mojo_password));
                
                final Button payoutBtn, cancelBtn;
                
                payoutBtn = (Button)dialog.findViewById(R.id.btChange);
                cancelBtn = (Button)dialog.findViewById(R.id.btCancel);
                payoutBtn.setText(context.getString(R.string.payout));
                payoutBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if ( !etNewPassword.getText().toString().equals(""))
                        {
                            requestParams = new LinkedHashMap<>();
                            
                            requestParams.put("user_id", session.getUserId());
                            requestParams.put("pay_mode", option.paymentMode);
                            requestParams.put("goalType", option.goalType);
                            requestParams.put("password", etNewPassword.getText().toString());
                            requestParams.put("goalId", option.id + "");
                            requestParams.put("token", session.getAccessToken());
                            requestParams.put("auth_token", session.getAuthToken());
                            requestParams.put("emailVerified", session.getPayoutEmailId());
                            requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
                            requestParams.put("mobile_verified", session.getPayoutMobileNum());
                            requestParams.put("mobile_code", session.getPayoutMobileId());
                            submitPayoutDetails();
                            dialog.dismiss();
                        }
                        else
                        {
                            Toast.makeText(context, context.getString(R.string.enter_valid_password), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                
                if (session.isPayoutSecured())
                {
                    dialog.show();
                }
                else
                {
                    ( (TextView)dialog.findViewById(R.id.dialogTitle)).setText(context.getString(R.string.information));
                    tvNewPassword.setText(context.getString(R.string.want_payout));
                    etNewPassword.setText("1");
                    etNewPassword.setVisibility(View.GONE);
                    dialog.show();
                }
            }
            else
            {
                DialogUtils.showMessage(context, context.getString(R.string.update_app_avail_service_msg), true);
            }
        }
        else
        {
            DialogUtils.showMessage(context, context.getString(R.string.sufficient_mojo_msg), false);
        }
    }
    
    /**
     * Builds the gift card and products dialog. The session and LoginHelper must exist before
     * initViews runs, because loadCountries and countryListener use them.
     */
    public void showOtherPayouts(Context context)
    {
        this.context = context;
        
        final CustomDialog dialog = new CustomDialog(context, 0.6f, R.color.gray_e, true);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.other_payout_layout, null);
        
        ((LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
        dialog.init();
        dialog.show();
        session = new AppPrefs(context);
        loginHelper = new LoginHelper(context);
        accountHelper = AccountPicker.create(this);
        initViews(dialogView);
    }
    
    /**
     * Shows the recharge form and highlights row 1 in the activity's navigation drawer. The form
     * is set up after the dialog is shown, because initRechargeForm uses the dialog's views as
     * well as the inflated layout.
     */
    public void showRechargeDialog(Context context, String mobileNumber)
    {
        this.context = context;
        
        final CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, true);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.recharge_layout, null);
        
        ((LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
        dialog.show();
        
        session = new AppPrefs(context);
        loginHelper = new LoginHelper(context);
        accountHelper = AccountPicker.create(this);
        initRechargeForm(dialogView, dialog);
        
        MainFragmentActivity activity = (MainFragmentActivity)context;
        activity.navigationDrawer.highlightRow(1);
    }
    
    /**
     * Shows the data or money wallet. isData picks the title, the amount text and the message, and
     * the recharge button in this layout only closes the dialog.
     */
    public void showWalletDialog(Context context, boolean isData)
    {
        this.context = context;
        
        final CustomDialog dialog = new CustomDialog(context, -2f, R.color.white, true);
        View dialogView = ( (Activity)context).getLayoutInflater().inflate(R.layout.wallet_layout, null);
        
        ( (LinearLayout)dialog.findViewById(R.id.content_frame)).addView(dialogView);
        dialog.show();
        session = new AppPrefs(context);
        loginHelper = new LoginHelper(context);
        accountHelper = AccountPicker.create(this);
        
        TextView tvAmount, tvRechargeAmt, tvWalletMsg, tvSignupBonus;
        
        tvAmount = (TextView)dialog.findViewById(R.id.amountTV);
        tvRechargeAmt = (TextView)dialog.findViewById(R.id.rechargeTV);
        tvWalletMsg = (TextView)dialog.findViewById(R.id.walletMsgTV);
        tvSignupBonus = (TextView)dialog.findViewById(R.id.signupEarnTV);
        tvSignupBonus.setVisibility(View.VISIBLE);
        
        if (isData)
        {
            dialog.setTitle(this.context.getString(R.string.data));
            tvAmount.setText(session.getTotalData() + " MB");
            tvWalletMsg.setText("You must have minimum 100 MB to redeem data balance to your wallet.");
        }
        else
        {
            dialog.setTitle(this.context.getString(R.string.wallet));
            tvAmount.setText(Html.fromHtml(session.getUserBalance()));
            // The minimum amount is labelled with the currency code, or with an HTML entity when
            // the code is "mojo" or empty. Example: code "USD" and minimum 10 gives "...minimum
            // balance of USD 10 in your wallet to recharge."
            tvWalletMsg.setText(Html.fromHtml(
                    "You need to have a minimum balance of " +
                            ( (session.getCurrencyCode().equalsIgnoreCase("mojo") ||
                                    (session.getCurrencyCode().equals(""))) ? "&#8377;" : session.getCurrencyCode())
                            + " " + session.getMinRecharge() + " in your wallet to recharge."));
        }
        
        tvRechargeAmt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // The signup-earn text gets the same looping tooltip as the recharge form.
        showSignupBonusTip(dialog, tvSignupBonus);
        FontHelper.applyBebasScaled(tvAmount, this.context);
    }
    
    /**
     * Collects the form's values for the active mode, posts them to the recharge URL as a local
     * map, and on status "1" saves the new balance and refreshes the activity's stats. onClick
     * validates the form before calling this.
     */
    public void submitRecharge()
    {
        int circlePos = 0;
        
        if (context != null)
        {
            ((MainFragmentActivity)context).showProgressDialog();
            
            String password = passwordField.getText().toString();
            String amount = amountField.getText().toString();
            String mobile = mobileField.getText().toString();
            String countryCode = countryCodeView.getText().toString();
            String intMobile = intMobileField.getText().toString();
            int acharyaOperatorPos;
            int operatorPos;
            
            // Spinner positions are read per mode; modes that do not use a position leave it at 0.
            if (session.isAcharyaRechargeVisible())
            {
                acharyaOperatorPos = acharyaOperatorSpinner.getSelectedItemPosition();
                circlePos = acharyaCircleSpinner.getSelectedItemPosition();
                operatorPos = 0;
            }
            else if (session.isInternationalRechargeVisible())
            {
                circlePos = acharyaCircleSpinner.getSelectedItemPosition();
                operatorPos = operatorSpinner.getSelectedItemPosition();
                acharyaOperatorPos = 0;
            }
            else
            {
                operatorPos = operatorSpinner.getSelectedItemPosition();
                acharyaOperatorPos = 0;
            }
            
            // Without secured payout an empty password is sent whatever the field holds.
            if (session.isPayoutSecured())
            {
                if (password == null)
                {
                    password = "";
                }
            }
            else
            {
                password = "";
            }
            
            String mobileNumber;
            String currencyCode;
            String operator;
            String circle;
            
            // Operator and circle codes come from string arrays indexed by spinner position, so
            // each array must line up entry by entry with its spinner's entries.
            if (session.isAcharyaRechargeVisible())
            {
                operator = context.getResources().getStringArray(R.array.acharya_operator_code)[acharyaOperatorPos];
                circle = context.getResources().getStringArray(R.array.acharya_circle_code)[circlePos];
                mobileNumber = mobile == null ? "" : mobile;
                currencyCode = "";
            }
            else if (session.isInternationalRechargeVisible())
            {
                // The amount field is replaced by the chosen recharge value. Example: prefix "+1",
                // number "5550100", value "10" in "USD" posts mobile "+15550100", amount "10",
                // currency_code "USD".
                operator = operators.get(operatorPos).id;
                amount = rechargeValues.get(circlePos).amount;
                currencyCode = rechargeValues.get(circlePos).currency;
                mobileNumber = (countryCode == null ? "" : countryCode) + (intMobile == null ? "" : intMobile);
                circle = "";
            }
            else
            {
                // Default mode: the operator code comes from the operator_code array by spinner
                // position, and circle and currency are empty.
                operator = context.getResources().getStringArray(R.array.operator_code)[operatorPos];
                currencyCode = "";
                circle = "";
                mobileNumber = mobile == null ? "" : mobile;
            }
            
            // This local map leaves the requestParams field untouched, so a payout built earlier
            // is not overwritten.
            Map<String, String> requestParams = new LinkedHashMap<>();
            
            requestParams.put("pay_mode", "recharge");
            requestParams.put("user_id", session.getUserId());
            requestParams.put("password", password);
            requestParams.put("mobile", mobileNumber);
            requestParams.put("amount", amount);
            requestParams.put("currency_code", currencyCode);
            requestParams.put("operator", operator);
            requestParams.put("circle", circle);
            requestParams.put("token", session.getAccessToken());
            requestParams.put("auth_token", session.getAuthToken());
            requestParams.put("emailVerified", session.getPayoutEmailId());
            requestParams.put("mailVerifedCode", session.getPayoutEmailUserId());
            requestParams.put("mobile_verified", session.getPayoutMobileNum());
            requestParams.put("mobile_code", session.getPayoutMobileId());
            
            ApiClient.getInstance(context).post(session.getBaseUrl() + session.getRechargeMobileUrl(), requestParams,
                    new ResponseCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    if (context != null)
                    {
                        if (response == null)
                        {
                            try
                            {
                                DialogUtils.showNoInternet(context);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                JSONObject jsonResp = new JSONObject(response);
                                String message = jsonResp.optString("message");
                                String status = jsonResp.optString("status");
                                
                                // Status "2" means session expired. "0" and "3" show the message
                                // and store payoutVerificationType, and "3" also clears the
                                // verification. Any other status shows the message, and only "1"
                                // updates the balance.
                                if (status.equals("2"))
                                {
                                    DialogUtils.showSessionExpired(context);
                                }
                                else if (status.equals("0"))
                                {
                                    DialogUtils.showMessage(context, message, false);
                                    session.setPayoutVerificationType(jsonResp.optString("payoutVerificationType"));
                                }
                                else if (status.equals("3"))
                                {
                                    DialogUtils.showMessage(context, message, true);
                                    session.setPayoutVerificationType(jsonResp.optString("payoutVerificationType"));
                                    
                                    if (session.getPayoutVerificationType().equals("1"))
                                    {
                                        accountHelper.selectedAccount = null;
                                    }
                                    else if (session.getPayoutVerificationType().equals("2"))
                                    {
                                        Digits.logout();
                                    }
                                }
                                else
                                {
                                    DialogUtils.showMessage(context, message, true);
                                    
                                    if (status.equals("1"))
                                    {
                                        session.setPayoutVerificationType(jsonResp.optString("payoutVerificationType"));
                                        // getString throws when "amount" is missing. The message
                                        // is already shown and the verification type stored by
                                        // then; the empty catch skips refreshStats, and the
                                        // progress dialog is still hidden.
                                        session.setUserBalance(jsonResp.getString("amount"));
                                        ((MainFragmentActivity)context).refreshStats();
                                    }
                                }
                            }
                            catch (Exception e)
                            {}
                        }
                        
                        ((MainFragmentActivity)context).hideProgressDialog();
                    }
                }
            });
        }
    }
}
