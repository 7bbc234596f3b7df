/*
 * Builds one card per PackagePlanModel for a list view on the package plan screen. Each card
 * formats the plan's monthly price and saving with a fixed two-decimal pattern and chooses its
 * labels by the model's Id. The selection and the insurance expand state live in static fields of
 * PackagePlanActivity, so getView reads them on every render and the click listeners flip the
 * shared expand flag. A card with pType 4, Id 0 and the coverage text flag set gets an
 * accidental-coverage bonus line, with an arrow that expands its description. Tapping the coverage
 * info area opens the insurance link in a dialog through OpenWebView.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackagePlan;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.models.PackagePlanModel;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.NumberTask;
import com.tallador.digitaldriver.Task.StringFormatTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PackagePlanAdapter extends BaseAdapter{
    Context context;
    List<PackagePlanModel> list;
    LayoutInflater inflter;

    static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH); // it overrides current locale and add a english local so . remains a . instead of ,
    /**
     * Shared by every adapter instance. The pattern #.00 always prints two decimals and drops a
     * zero integer part, so 12.5 becomes 12.50 and 0.5 becomes .50.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.00", symbols);

    /**
     * These view fields are reassigned on each getView call, so after a render they point at the
     * most recently built card, not at any particular position.
     */
    TextView accidentalCoverage;
    LinearLayout accidentalCoverage_body, accidentalCoverage_desc;
    ImageView arrow_down_btn;
    ImageView CoverageInfo;
    LinearLayout coverageInfo_body;


    /**
     * Display settings passed in by the constructor. pType, AccidentalCoverageTextShow and
     * isUserBd are unboxed in comparisons, so a null value throws once that comparison is reached.
     */
    Integer pType;
    Integer AccidentalCoverageAmount;
    Activity activity;
    Boolean AccidentalCoverageTextShow;
    String InsuranceDetailsLink;
    Boolean isUserBd;

    /**
     * The inflater comes from applicationContext, while the Context used for strings and language
     * is taken from the parent view in getView.
     */
    public PackagePlanAdapter(Context applicationContext, Activity activity, List<PackagePlanModel> packagesList, Integer pType, Integer AccidentalCoverageAmount, Boolean AccidentalCoverageTextShow, String InsuranceDetailsLink, Boolean isUserBd) {
        this.context = context;
        this.list = packagesList;
        inflter = (LayoutInflater.from(applicationContext));
        this.pType = pType;
        this.AccidentalCoverageAmount = AccidentalCoverageAmount;
        this.activity = activity;
        this.AccidentalCoverageTextShow = AccidentalCoverageTextShow;
        this.InsuranceDetailsLink = InsuranceDetailsLink;
        this.isUserBd = isUserBd;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh card is inflated on every call and the recycled view is ignored, so no state
        // from a previous position carries over; this is why the unselected branch below need not
        // reset the background.
        view = inflter.inflate(R.layout.packageplancard, null); // inflate the layout
        context = viewGroup.getContext();

        TextView packageName = view.findViewById(R.id.packageName);
        TextView packageDuration = view.findViewById(R.id.packageDuration);
        LinearLayout packageBody = view.findViewById(R.id.packageBody);
        LinearLayout saving_body = view.findViewById(R.id.saving_body);
        TextView saving = view.findViewById(R.id.saving);
        ImageView done_image = view.findViewById(R.id.done_image);
        RelativeLayout circle_border_body = view.findViewById(R.id.circle_border_body);

        accidentalCoverage = view.findViewById(R.id.accidentalCoverage);
        accidentalCoverage_body = view.findViewById(R.id.accidentalCoverage_body);
        accidentalCoverage_desc = view.findViewById(R.id.accidentalCoverage_desc);
        CoverageInfo = view.findViewById(R.id.CoverageInfo);
        coverageInfo_body = view.findViewById(R.id.coverageInfo_body);

        arrow_down_btn = view.findViewById(R.id.arrow_down_btn);
        arrow_down_btn.setVisibility(View.GONE);

        // Compared with "EN" when the bonus line is built, so a null result would throw only in
        // that case.
        String LanguageCode = AppLanguage.GetLanguage(context);


        packageName.setText(list.get(position).Name);

        // MonthlyPrice and Saving must be numeric strings: null throws NullPointerException and
        // other text throws NumberFormatException. For example, a MonthlyPrice of "12.5" formats
        // to "12.50" before StringFormatTask processes it with the current context.
        Double d = Double.parseDouble(list.get(position).MonthlyPrice);
        String price = decimalFormat.format(d);
        String Cprice = StringFormatTask.FormatStringPrice(context, price);

        Double d2 = Double.parseDouble(list.get(position).Saving);
        String save = decimalFormat.format(d2);
        String sav = StringFormatTask.RemoveCommaFromPrice(context, save);


        // When isUserBd is false, the formatted price gets a dollar sign in front.
        if (isUserBd == false) Cprice = "$" + Cprice;


        // Id picks the card text: 0 and 3 show a per-month price with the saving percentage, 1
        // shows a per-month price and hides the saving row while keeping its space, and 2 shows
        // the price with a days label and hides saving. Any other Id leaves both texts as
        // inflated.
        if (list.get(position).Id == 0) {
            packageDuration.setText(Cprice + "/" + context.getString(R.string.per_month));
            saving.setText(sav + "%" + " " + context.getString(R.string.saving));
        }
        else if (list.get(position).Id == 1) {
            saving_body.setVisibility(View.INVISIBLE);
            packageDuration.setText(Cprice + "/" + context.getString(R.string.per_month));
        }
        else if (list.get(position).Id == 2) {
            saving_body.setVisibility(View.INVISIBLE);
            packageDuration.setText(Cprice + " " + context.getString(R.string.days));
        }
        else if (list.get(position).Id == 3) {
            packageDuration.setText(Cprice + "/" + context.getString(R.string.per_month));
            saving.setText(sav + "%" + " " + context.getString(R.string.saving));
        }

        // Only the card whose position equals the shared selection gets the selected background,
        // border and check mark.
        if (PackagePlanActivity.selectedPackagePlan == position) {
            packageBody.setBackground(view.getResources().getDrawable(R.drawable.package_selected));
            circle_border_body.setBackground(view.getResources().getDrawable(R.drawable.circle_view_border_tallador));
            done_image.setVisibility(View.VISIBLE);
        }
        else {
            done_image.setVisibility(View.INVISIBLE);
        }

        // While the shared selection is position 0, every render fires an item click for position
        // 0 on the activity's list view, with this card as the view.
        if (PackagePlanActivity.selectedPackagePlan == 0) {
            PackagePlanActivity.packageListView.performItemClick(view, 0,0);
        }

        // The dialog opens only when a link was supplied.
        coverageInfo_body.setOnClickListener(v -> {
            if (InsuranceDetailsLink != null) {
                OpenWebView(v, activity, context, InsuranceDetailsLink);
            }
        });

        // Listeners capture these finals because the fields above are overwritten by later getView
        // calls; reading the fields inside a listener would act on whichever card was built last.
        final ImageView cardArrowBtn = arrow_down_btn;
        final LinearLayout cardCoverageDesc = accidentalCoverage_desc;

        // Tapping the coverage row flips the static ShowInsurance flag shared by all cards and
        // rotates this card's arrow (180 degrees when expanded). For the bonus card only, it also
        // shows or hides the description. Other cards pick up the new flag when they are next
        // rendered.
        accidentalCoverage_body.setOnClickListener(v -> {

            PackagePlanActivity.ShowInsurance = !PackagePlanActivity.ShowInsurance;

            if (PackagePlanActivity.ShowInsurance == false) {
                cardArrowBtn.setRotation(0);
                if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) cardCoverageDesc.setVisibility(View.GONE);
            }
            else {
                cardArrowBtn.setRotation(180);
                if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) cardCoverageDesc.setVisibility(View.VISIBLE);
            }

        });

        // Same toggle as the coverage row, so either control expands or collapses the bonus card.
        arrow_down_btn.setOnClickListener(v -> {

            PackagePlanActivity.ShowInsurance = !PackagePlanActivity.ShowInsurance;

            if (PackagePlanActivity.ShowInsurance == false) {
                cardArrowBtn.setRotation(0);
                if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) cardCoverageDesc.setVisibility(View.GONE);
            }
            else {
                cardArrowBtn.setRotation(180);
                if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) cardCoverageDesc.setVisibility(View.VISIBLE);
            }


        });


        // Applies the current shared flag while building the card, so a re-rendered card matches
        // the last toggle.
        if (PackagePlanActivity.ShowInsurance == false) {
            arrow_down_btn.setRotation(0);
            if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) accidentalCoverage_desc.setVisibility(View.GONE);
        }
        else {
            arrow_down_btn.setRotation(180);
            if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) accidentalCoverage_desc.setVisibility(View.VISIBLE);
        }





        // The bonus line appears only for pType 4 on the Id 0 card when the coverage text flag is
        // set. This is also the only case where the arrow, hidden at the start of getView, becomes
        // visible.
        if (pType == 4 && list.get(position).Id == 0 && AccidentalCoverageTextShow) {
            String amount  = NumberTask.AddCommaWithNumber(AccidentalCoverageAmount);
            // A non-null formatted amount longer than one character loses its last character
            // before it goes into the message.
            if (amount != null && amount.length() > 1) amount = amount.substring(0, amount.length() - 1);

            // Language code "EN" gets the English markup and any other code gets the second
            // markup; in both, bold tags mark the label and the amount.
            String message = LanguageCode.equals("EN") ?
                    "<b>BONUS:</b> Accidental coverage up to <b>" + amount + " taka</b>"
                    :
                    "<b>\u09ac\u09cb\u09a8\u09be\u09b8:</b> <b>" + amount + " \u099f\u09be\u0995\u09be</b> \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u098f\u0995\u09cd\u09b8\u09bf\u09a1\u09c7\u09a8\u09cd\u099f\u09be\u09b2 \u0995\u09ad\u09be\u09b0\u09c7\u099c";

            // FROM_HTML_MODE_LEGACY needs API level 24 or higher.
            Spanned spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            accidentalCoverage.setText(spanned);
            accidentalCoverage_body.setVisibility(View.VISIBLE);

            arrow_down_btn.setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * Shows URL in a WebView inside a dialog. A spinner stays visible until the page finishes
     * loading, touches outside the dialog do not close it, and the cancel image in the layout
     * dismisses it.
     */
    public void OpenWebView(View button, Activity activity, Context context, String URL) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.webview_modal, null, false);

        EditText desc = dialogView.findViewById(R.id.editText);
        desc.requestFocus();
        desc.setFocusable(true);

        final ProgressBar spinner = dialogView.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        final WebView webview = dialogView.findViewById(R.id.webView);

        // The client is set before loadUrl, so onPageFinished fires for this load and hides the
        // spinner.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                spinner.setVisibility(View.INVISIBLE);
            }
        });

        String url = URL;
        webview.loadUrl(url);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.requestFocus(View.FOCUS_DOWN);

        dialogBuilder.setView(dialogView);
        // Modal is created before the cancel listener is attached so the lambda can capture it.
        AlertDialog Modal = dialogBuilder.create();

        Modal.setCanceledOnTouchOutside(false);
        Modal.show();

        ImageView cancel_button = dialogView.findViewById(R.id.cancel);
        cancel_button.setOnClickListener(v -> Modal.dismiss());
    }

}
