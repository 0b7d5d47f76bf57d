/*
 * Lets the user print either a captured picture or a remote document through the PrinterOn web
 * service. onCreateView refuses to open without a source, sizes and dims the window, and asks the
 * location manager for a fix. The location callback stores that fix and starts a background
 * directory search for printers near it, whose results fill the list. Tapping a printer switches
 * to an email form, and a valid email on Print starts a second background task that posts the job.
 * Location, search and print outcomes all end in displayDialogEndingMessage. mLastLocation,
 * mPrinters and mSelectedPrinter are shared between these callbacks and the two background tasks.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.PrinterAdapter;
import com.tornelia.icedroidplus.core.domain.PrinterOnInfo;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceValidator;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.xml.PrinterOnXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PrintDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "PrintDialogFragment";

    //Image properties
    private String mRemoteDocument;
    /**
     * Set only by the Picture constructor. When it is non-null, submitPrintJob sends it as a PNG
     * file and mRemoteDocument is not consulted.
     */
    private Picture mPicture;

    //Location properties
    private Location mLastLocation;

    //Printer stuff
    private List<PrinterOnInfo> mPrinters;
    /**
     * Set when a list row is tapped and cleared by Back. Print is enabled only after a tap, so
     * submitPrintJob can read its printerId for the jobDestination part.
     */
    private PrinterOnInfo mSelectedPrinter;

    //UI
    private ImageButton mClose;
    private ImageButton mBack;
    private ProgressBar mProgress;
    private ListView mPrinterList;
    private LinearLayout mEmailLayout;
    private TextView mEmailHeader;
    private EditTextPlus mEmail;
    private TextView mEmailError;
    private ButtonPlus mPrint;
    private LinearLayout mMessageLayout;
    private TextView mMessageLabel;

    /**
     * With this constructor neither source is set. The system uses it to recreate the dialog, which
     * then closes in onCreateView rather than send a print job with no document.
     */
    public PrintDialogFragment(){};

    /**
     * The string is passed unchanged as the documentURI form field of the print request.
     */
    public PrintDialogFragment(String remoteDocument){
        mRemoteDocument = remoteDocument;
    }

    /**
     * The picture is rendered to a bitmap only when the job is submitted, not here.
     */
    public PrintDialogFragment(Picture picture){
        mPicture = picture;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPicture == null && mRemoteDocument == null) {
            dismiss();
            return null;
        }
        super.onCreateView(inflater, R.layout.print_dialog_fragment_layout);

        //Configure dialog
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        int dialogWidth = getActivity().getResources().getInteger(R.integer.print_dialog_width);
        int dialogHeight = getActivity().getResources().getInteger(R.integer.print_dialog_height);
        // The resource integers are treated as dp and scaled by screen density. For example, 400
        // on a density-2.0 display becomes 800 px, and the int cast truncates any fraction.
        wmlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogWidth, getActivity().getResources().getDisplayMetrics());
        wmlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogHeight, getActivity().getResources().getDisplayMetrics());
        // This dim level only shows because FLAG_DIM_BEHIND is added two lines below.
        wmlp.dimAmount = 0.8f;
        getDialog().getWindow().setAttributes(wmlp);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(true);
        view.setLayoutParams(wmlp);

        //Try to find the user's location.  Upon the completion the device will attempt to locate printers
        IceLocationManager.getInstance().getLocation(getActivity(), locationListener);

        return view;
    }

    @Override
    protected void loadFragment(){
        // Finds the views and applies themed drawables. The listeners then switch one panel
        // between two states, the printer list (Close shown) and the email form (Back and Print
        // shown).
        view.findViewById(R.id.printdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));
        mClose = (ImageButton) view.findViewById(R.id.printdialog_close);
        mClose.setImageDrawable(mTheme.closePressedSelector(context));
        mBack = (ImageButton) view.findViewById(R.id.printdialog_back);
        mBack.setImageDrawable(mTheme.navBackButtonSelector(context));
        mPrint = (ButtonPlus) view.findViewById(R.id.printdialog_print);
        mPrint.setBackground(mTheme.rectRoundCornerActiveColor(context));
        mProgress = (ProgressBar) view.findViewById(R.id.printdialog_progress);
        mPrinterList = (ListView) view.findViewById(R.id.printdialog_printerlist);
        mPrinterList.setSelector(mTheme.profileListItemSelector(context));
        mEmailLayout = (LinearLayout) view.findViewById(R.id.printdialog_emaillayout);
        mEmailHeader = (TextView) view.findViewById(R.id.printdialog_emailheader);
        mEmail = (EditTextPlus) view.findViewById(R.id.printdialog_emailaddress);
        mEmail.setBackground(mTheme.fieldBgSelector(context));
        mEmail.setHintTextColor(mTheme.textHintSelector(context));
        mEmailError = (TextView) view.findViewById(R.id.printdialog_emailerror);
        mMessageLayout = (LinearLayout) view.findViewById(R.id.printdialog_messageLayout);
        mMessageLabel = (TextView) view.findViewById(R.id.printdialog_message);

        //EVENT HANDLERS ARE HERE
        mClose.setOnClickListener((View view) -> {
            // dismissAllowingStateLoss closes the dialog even after the activity has saved its
            // state, where plain dismiss would throw.
            dismissAllowingStateLoss();
        });

        // Restores the list state and disables Print. It also clears the selection, so a later
        // Print can only follow a fresh row tap.
        mBack.setOnClickListener((View view) -> {
            mBack.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
            mEmailLayout.setVisibility(View.GONE);
            mPrinterList.setVisibility(View.VISIBLE);
            mPrint.setVisibility(View.INVISIBLE);
            mPrint.setAlpha(0.5f);
            mPrint.setEnabled(false);
            mEmailError.setVisibility(View.INVISIBLE);
            mSelectedPrinter = null;
        });

        // position indexes mPrinters directly. This works because the adapter in onPostExecute is
        // built from that same list, in the same order.
        mPrinterList.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            mClose.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
            mPrinterList.setVisibility(View.GONE);
            mEmailLayout.setVisibility(View.VISIBLE);
            mPrint.setAlpha(1f);
            mPrint.setEnabled(true);
            mPrint.setVisibility(View.VISIBLE);
            mSelectedPrinter = mPrinters.get(position);
        });

        // valid() shows its own error when it fails. On success, Back and Print are locked so the
        // job cannot be sent twice, and the email and printer cannot change while the task reads
        // them. Close stays available.
        mPrint.setOnClickListener((View view) -> {
            //Validate then submit print job
            if(valid()){
                mPrint.setEnabled(false);
                mPrint.setAlpha(0.5f);
                mBack.setEnabled(false);
                mBack.setAlpha(0.5f);
                mBack.setVisibility(View.INVISIBLE);
                mClose.setVisibility(View.VISIBLE);
                mEmailLayout.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                submitPrintJob();
            }
        });

        // Hides the error that valid() showed as soon as the user returns to the field.
        mEmail.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus){
                mEmailError.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void setIceDescriptions(){
        // Labels come from the "printer" group of the descriptions table, looked up by key.
        mEmailHeader.setText(IceDescriptions.get("printer", "printerOnUserEmailLabel"));
        mPrint.setText(IceDescriptions.get("printer", "printerOnPrintButtonLabel"));
        mEmail.setHint(IceDescriptions.get("printer", "printerOnUserEmailHint"));
    }

    /**
     * A non-null fix starts the search task. A null fix posts the error message to the UI thread
     * because it changes views. The getActivity check skips that post when the fragment is no
     * longer attached.
     */
    private IceLocationManager.OnLocationRetrievedListener locationListener = new IceLocationManager.OnLocationRetrievedListener() {
        @Override
        public void locationRetrieved(Location location) {
            if (location != null) {
                //Store location and search for printers
                mLastLocation = location;
                searchForPrinters();
            }
            else {
                //We couldn't get a location, so display an error message and stop
                if(getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        displayDialogEndingMessage(IceDescriptions.get("printer",
                                "printerOnErrorLocationServices"));
                    });
                }
            }
        }
    };

    /**
     * Runs on the thread pool so the network call stays off the UI thread. onPostExecute then
     * updates views on the UI thread.
     */
    private void searchForPrinters(){
        //Start an async task to query PrinterOn for printers in the range of location
        new AsyncTask<Object, Object, Boolean>(){
            @Override
            protected Boolean doInBackground(Object[] objects) {
                // With no activity attached the task returns false, so onPostExecute takes the
                // not-found message path.
                if(getActivity() == null) return false;

                //Construct DirSearch request
                String request = "https://www.printeron.net/DirSearch";
                request += "?ponAPIfunc=DirSearch";
                request += "&clientAPIver=1.4.1";
                request += "&clientSWKey=" + GlobalSettings.getInstance().rsPrinterOnApiKey;
                request += "&clientSWName=ExampleClient";
                request += "&clientSWVer=4.32.0";
                // Latitude and longitude are joined by a comma, for example 10.5,-20.25.
                request += "&geoLocation=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
                // The radius from settings is sent in kilometres, as the next parameter states.
                request += "&geoProximity=" + GlobalSettings.getInstance().printerOnSearchRadius;
                request += "&geoProximityUnits=km";

                //Post request to PrinterOn service
                ServiceResponse response = Utility.post(request, null, "application/xml", true);
                IceLogger.d(TAG, "PrinterOn DirSearch response: " + response);

                //Parse response from PrinterOn
                mPrinters = PrinterOnXmlParser.parseDirSearchXmlResponse(response.mResponse);

                // A null list from the parser and an empty list are both treated as no printers
                // found.
                if(mPrinters != null && mPrinters.size() != 0) {
                    //Printers were successfully retrieved
                    return true;
                } else {
                    // There were no printers or there was an error, return failure
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean printersReturned) {
                // When printers were found, the list replaces the progress bar. Otherwise the
                // panel switches to the ending message.
                if(printersReturned){
                    //Show printer list to user
                    mPrinterList.setAdapter(new PrinterAdapter(PrintDialogFragment.this.getActivity(), mPrinters));
                    mPrinterList.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
                else {
                    //PrinterOn was not able to locate any local printers.  Display error message
                    displayDialogEndingMessage(IceDescriptions.get("printer",
                            "printerOnErrorLocatingPrinters"));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void submitPrintJob(){
        new AsyncTask<Object, Object, Boolean>(){
            @Override
            protected Boolean doInBackground(Object... objects) {
                boolean success = true;

                try {
                    File file = null;

                    //Construct DocProcess request
                    final MultipartBody.Builder multipartBody = new MultipartBody.Builder()
                            .setType(MultipartBody.MIXED)
                            .addFormDataPart("docAPIfunc", "DocProcess")
                            .addFormDataPart("clientSWKey",  GlobalSettings.getInstance().rsPrinterOnApiKey)
                            .addFormDataPart("clientSWName",  "ExampleClient")
                            .addFormDataPart("clientSWVer",  "4.32.0")
                            .addFormDataPart("userEmail", mEmail.getText().toString())
                            .addFormDataPart("jobDestination", mSelectedPrinter.printerId);

                    //Determine if we are printing a local picture or a remote document
                    if(mPicture != null){
                        // The picture is rendered to a bitmap here, on the background thread, just
                        // before being written to the cache file.
                        Bitmap registration = IceImageManager.getInstance().convertPictureToBitmap(mPicture);
                        // The bitmap is written to a fixed file name in the app's own cache, so
                        // each job replaces the previous image; it is deleted once sent.
                        file = new File(context.getCacheDir(), "print.png");
                        FileOutputStream out = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        registration.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();

                        // The image travels as a file part named documentURI, while fileName and
                        // mimeType describe it as separate text fields.
                        multipartBody.addFormDataPart("fileName", "print.png")
                                .addFormDataPart("mimeType", "image/png")
                                .addFormDataPart("documentURI", file.getName(), RequestBody.create(file, MediaType.parse("image/png")));
                    } else if (mRemoteDocument != null){
                        // A remote document is sent as a plain text field holding its URI, with no
                        // file attached. If neither source is set, no documentURI part is added.
                        multipartBody.addFormDataPart("documentURI", mRemoteDocument);
                    }

                    //Send post to PrinterOn
                    ServiceResponse response = Utility.sendMultiPartPost("https://www.printeron.net/DocApi", multipartBody.build());
                    // The temporary PNG is removed once the post returns, whatever the response.
                    if (file != null) file.delete();

                    //Parse response
                    if(response!= null && response.mResponseCode == 200){
                        String docProcRes = response.mResponse;
                        IceLogger.d(TAG, "PrinterOn DocProcess response:" + docProcRes);
                        success = PrinterOnXmlParser.isDocProcessSuccessful(docProcRes);
                    } else {
                        success = false;
                    }
                } catch (Exception e){
                    // Any exception, including file writing, bitmap rendering or the request
                    // itself, is logged and reported through the generic printer error message.
                    IceLogger.e(TAG, "Parsing failure", e);
                    success = false;
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Both outcomes end the dialog flow, with only the message and Close left visible.
                if(success){
                    displayDialogEndingMessage(IceDescriptions.get("printer",
                            "printerOnPrintJobQueuedText"));
                } else {
                    displayDialogEndingMessage(IceDescriptions.get("printer",
                            "printerOnPrinterErrorText"));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This is the end state of the dialog and must run on the UI thread, which is why the location
     * callback posts to it. Print becomes INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    private void displayDialogEndingMessage(String message){
        mProgress.setVisibility(View.GONE);
        mPrinterList.setVisibility(View.GONE);
        mEmailLayout.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);
        mPrint.setVisibility(View.INVISIBLE);
        mMessageLabel.setText(message);
        mClose.setVisibility(View.VISIBLE);
        mMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The email must be non-empty and pass the format check. Otherwise the error text is shown,
     * and the focus listener hides it again when the field regains focus.
     */
    private boolean valid(){
        boolean valid = true;

        if(!IceValidator.isFieldEmpty(mEmail) && IceValidator.isEmailValid(mEmail)){
            valid = true;
        }
        else {
            valid = false;

            mEmailError.setText(IceDescriptions.get("printer",
                    "printerOnUserEmailInvalidText"));
            mEmailError.setVisibility(View.VISIBLE);
        }

        return valid;
    }
}
