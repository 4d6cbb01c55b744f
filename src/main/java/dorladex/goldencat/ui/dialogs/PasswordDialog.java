/*
 * Custom dialog that checks a typed numeric code against a stored preference. Callers set the
 * public Title, MessageTextId, PrefId and Cancelable fields before show(), because onCreate
 * applies them when it builds the layout. A match reports true to the listener and closes the
 * dialog; a mismatch shows MessageTextId and keeps it open for another try.
 */
package dorladex.goldencat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;

public class PasswordDialog extends Dialog 
{
	EditText passText;
	MiscDialogs.DialogResultListener listener;
	
	public String Title;
	public int MessageTextId;
	public String PrefId;
	public boolean Cancelable; 
	
	public PasswordDialog(Context context, MiscDialogs.DialogResultListener inListener) 
	{         
		super(context);
		listener = inListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Cancelable controls both back-key cancelling and whether the Cancel button is shown.
		setCancelable(Cancelable);
		setContentView(R.layout.password);
		setTitle(Title);
		
		passText = (EditText)findViewById(R.id.password);
		passText.setKeyListener(new DigitsKeyListener());
		passText.setOnFocusChangeListener (new View.OnFocusChangeListener () 
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		
		Button cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setVisibility(Cancelable ? View.VISIBLE : View.GONE);
		Utils.preventDismissOnSearchKey(this);
		
		Button okButton = (Button)findViewById(R.id.unlock);
		okButton.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				doPasswordCheck();				
			}
		});
		
		// This is the same Cancel button. Pressing it dismisses without notifying the listener.
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				dismiss();				
			}
		});
	}
	
	protected void doPasswordCheck() 
	{
		// The typed text must equal the stored preference exactly.
		String password = AppDatabase.instance().getAppPreferences().getPreference(PrefId);
		if (password.equals(passText.getText().toString()))
		{
			if (listener != null)
				listener.onDialogResult(true);
			dismiss();
		}
		else
		{
			TextView message = (TextView)findViewById(R.id.message);
			message.setText(MessageTextId);
		}
	}

	/**
	 * Reports a negative result to the listener, if any. Both parameters are ignored.
	 */
	public void onComplete(boolean inSuccess, String inMessage)
	{
		if (listener != null)
			listener.onDialogResult(false);
	}
}
