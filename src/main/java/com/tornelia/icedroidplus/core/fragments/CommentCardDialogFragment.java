package com.tornelia.icedroidplus.core.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelia.android.widget.IceScrollView;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.CommentCardAdapter;
import com.tornelia.icedroidplus.core.domain.CommentCard;
import com.tornelia.icedroidplus.core.domain.CommentCardQuestion;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

/**
 * Dialog that loads the comment card questions from the service and submits the guest's answers.
 * On tablets it is fixed-size, and on phones it fills the screen.
 */
public class CommentCardDialogFragment extends BaseIceDialogFragment {

	public static final String TAG = "CommentCardDialogFragment";

	private String cardImage;

	private TextView title;

	private TextView subTitle;

	private TextView error;

	private Button submit;
	
	private ListView questions;
	
	private ProgressBar progress;
	
	private CommentCard commentCard;
	
	private LinearLayout content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null)
			cardImage = getArguments().getString("cardImage");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		
		// Create the layout for the fragment.
		super.onCreateView(inflater, R.layout.comment_card_dialog_fragment_layout);

		Dialog dialog = getDialog();
		int width;
		int height;
		// These are the window attributes the dialog already has. They are changed in place and
		// then written back with setAttributes.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

		// Set dialog size if this is a tablet.
		// Otherwise, use the full screen size.
		if(Utility.isTabletDevice(getActivity()))
		{
			width = getActivity().getResources().getInteger(R.integer.form_dialog_width);
			height = getActivity().getResources().getInteger(R.integer.form_dialog_height);
			
			// Set the width.
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
			
			// Set the height.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
			
			// Dim the background.
			params.dimAmount = 0.8f;
		}
		
		// If it's not a tablet (phone).
		else
		{
			width = getActivity().getResources().getDisplayMetrics().widthPixels;
			height = getActivity().getResources().getDisplayMetrics().heightPixels;
			
			// Set the width.
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getActivity().getResources().getDisplayMetrics());
			
			// Set the height.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getActivity().getResources().getDisplayMetrics());

			// Dim the background.
			params.dimAmount = 0.8f;
		}
		
		dialog.getWindow().setAttributes(params);

		// Dim the content behind the dialog.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Set the dialog not to disappear if it looses focus.
		dialog.setCanceledOnTouchOutside(false);
		
		// Set the main layout dimensions to the dialog dimensions.
		view.setLayoutParams(params);
		
		return view;
	}

	@Override
	protected void loadFragment()
	{
		view.findViewById(R.id.commentcarddialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

		// Load card image.
		ImageView imageView = view.findViewById(R.id.commentcarddialog_image);
		IceImageManager.getInstance().loadImage(getActivity(), cardImage, imageView);
		
		title = view.findViewById(R.id.commentcarddialog_title);
		subTitle = view.findViewById(R.id.commentcarddialog_subtitle);
		submit = view.findViewById(R.id.commentcarddialog_submit);
		// Submit stays disabled until the card request finishes, whether or not it succeeds.
		submit.setEnabled(false);
		submit.setBackground(mTheme.rectRoundCornerActiveColor(context));
		submit.setOnClickListener(v -> {
			if (!hasAnswer()) {
				error.setVisibility(View.VISIBLE);
			} else {
				error.setVisibility(View.GONE);
				submitCommentCard();
			}
		});
		questions = view.findViewById(R.id.commentcarddialog_questions);
		progress = view.findViewById(R.id.commentcarddialog_progress);
		content = view.findViewById(R.id.commentcarddialog_content);
		
		// If it's a tablet.
		if(Utility.isTabletDevice(getActivity()))
		{
			// On tablets, title and close button styling is applied. Parallax is left unset,
			// because BaseIceFragment uses it only on phones.
			title.setBackground(mTheme.blackTransGradient(context));
			
			// Set image for the close button (x).
			ImageButton imageButton = view.findViewById(R.id.commentcarddialog_close);
			imageButton.setImageDrawable(mTheme.closePressedSelector(context));
			imageButton.setOnClickListener(v -> {
                // Destroy the dialog.
                dismissAllowingStateLoss();
            });
		}
		
		// If it's not a tablet (phone).
		else
		{
			view.findViewById(R.id.commentcarddialog_imagegradient).setBackground(mTheme.blackTransGradient(context));

			view.findViewById(R.id.commentcarddialog_submitcontainer).setBackground(mTheme.colorHeaderBgGradient(context));
			
			// Store references to the ScrollView and the background image for Parallax effect.
			iceScrollView = view.findViewById(R.id.commentcarddialog_scrollview);
			baseImage = imageView;
		}

		// The submit click handler refers to error, but that can only happen after loading, so
		// assigning error this late is fine.
		error = view.findViewById((R.id.commentcarddialog_error));
		
		// Load Comment Card questions.
		loadCommentCard();
	}

	@Override
	protected void setIceDescriptions() {
		// Submit button.
		submit.setText(IceDescriptions.get("commentcard", "submitLabel"));

		error.setText(IceDescriptions.get("commentcard", "answerRequiredText"));
	}

	private void loadCommentCard()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				// Hide the main content and show the progress indicator.
				content.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				// Create a web service JSON builder.
				JSONBuilder builder = new JSONBuilder();
				
				// Put the language id into the parameters.
				builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
				
				// Call the webservice.
				ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSMyAccount.asmx/getCommentCards", builder.toString());
				
				// If the call succeeds.
				if(response.success())
				{
					// Parse the comment card.
					commentCard = CommentCard.parseJson(response.mResponse);
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void v)
			{
				// If there's a comment card.
				if(commentCard != null)
				{
					// If there's a subtitle.
					if(!Utility.isStringNullOrEmpty(commentCard.subtitle))
                        subTitle.setText(commentCard.subtitle);
					else
                    	// Hide the subtitle.
                        subTitle.setVisibility(View.GONE);
					
					title.setText(commentCard.title);
					
					// The adapter needs a live activity. Questions are left empty if the dialog
					// was detached during the request.
					if(getActivity() != null)
						questions.setAdapter(new CommentCardAdapter(getActivity(), commentCard.questions));
				}
                
			    // Show the main content.
                content.setVisibility(View.VISIBLE);
            
                // Hide the progress indicator.
                progress.setVisibility(View.GONE);

				// Enable submit button.
				submit.setEnabled(true);
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void submitCommentCard()
	{
		new AsyncTask<Object, Object, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
				// Hide the main content and show the progress indicator.
				content.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(Object[] params)
			{
				// Create a web service XML builder.
				XMLRequestBuilder builder = new XMLRequestBuilder();

				// Put the guest information and language id into the parameters.
				builder.writeTag("GuestID", GuestUserInfo.getInstance().guestUserId);
				builder.writeTag("GuestName", GuestUserInfo.getInstance().guestName);
				builder.writeTag("RoomNo", GuestUserInfo.getInstance().roomNo);
				builder.writeTag("languageId", PropertyLanguage.getInstance().getLanguageId(context));
				
				// Put the questions into the XML based on the XML template.
				// Open the root tag for the questions.
				builder.startTag("CommentCardRecorderItems");

				// Loop through each question.
				for(CommentCardQuestion question : commentCard.questions)
				{
					// Open the tag for this question.
					builder.startTag("item");
					
					builder.writeTag("CommentItemId", question.id);
					
					// If it's a Free Form question.
					if(question.type.equals("Free Form"))
						builder.writeTag("CommentAnswer", question.answer);
					
					// If it's a Rating question.
					else
						builder.writeTag("CommentAnswer", question.rating);
					
					// Close the tag for this question.
					builder.endTag("item");
				}
				
				// Close the root tag for the questions.
				builder.endTag("CommentCardRecorderItems");

				// Call the webservice.
				return Utility.makeCallXML(GlobalSettings.getInstance().icsUrl + "WSMyAccount.asmx/SaveCommentCardRecorder", builder.toString()).mXmlResponse.getResult();
			}

			protected void onPostExecute(Boolean response)
			{
				// A card the guest has already closed shows nothing more.
				if(!isAdded())
					return;
				
				// If the call succeeds.
				if(response)
				{
					String title = IceDescriptions.get("request", "commentCardConfirmationTitle");
					
					String description = IceDescriptions.get("request", "commentCardConfirmationSubtitle");
					
					SubmitConfirmationDialogFragment confirmationFragment = SubmitConfirmationDialogFragment.Companion.createSubmitConfirmationDialog(title, description);
					
					// The card closes only once the confirmation has been dismissed. The
					// state-loss variant allows this after the state has been saved.
					confirmationFragment.addOnIceDialogDismissListener(CommentCardDialogFragment.this::dismissAllowingStateLoss);
					
					confirmationFragment.show(getParentFragmentManager(), "SubmitConfirmationDialogFragment");
				}
				// Otherwise.
				else
				{
					String message = IceDescriptions.get("commentcard", "errorMessage");

					// Show an error message.
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					
					// Show the main content and hide the progress indicator.
					content.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Returns true as soon as any one question has either a text answer or a rating. An empty or
	 * missing card counts as unanswered.
	 */
	private boolean hasAnswer() {
		if (commentCard != null) {
			for (CommentCardQuestion question : commentCard.questions) {
				if (!Utility.isStringNullOrEmpty(question.answer) ||
					!Utility.isStringNullOrEmpty(question.rating)) {
					return true;
				}
			}
		}
		return false;
	}
}
