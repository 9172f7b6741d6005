package com.quarelio.android.dbase.social.hyves;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.social.SocialGlobals;

public class LoginDialog extends Dialog 
{
	private final String url;
	private final HyvesAPIHandler.OnLoginComplete onLoginComplete;

	private ProgressDialog spinner ;

	private LinearLayout content;

	private WebView webView;

	public LoginDialog(Context context, String pUrl, HyvesAPIHandler.OnLoginComplete pLoginComplete) 
	{
		super(context);
		url = pUrl;
		onLoginComplete = pLoginComplete;
	}

	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// The spinner must exist before the WebView starts loading, since its client shows and
		// dismisses it on page events.
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage(getContext().getResources().getString(R.string.hyvesLoadingLoginPage));      

		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		// The title bar must be removed before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Needs content to exist already, since the WebView is added to it.
		buildWebView();

		Display display = getWindow().getWindowManager().getDefaultDisplay(); 
		final float scale = getContext().getResources().getDisplayMetrics().density;

		// Width smaller than height counts as portrait; the sizes are scaled by screen density,
		// for example 300 at density 1.5 gives 450 pixels, and the cast drops fractions.
		float[] dimensions = display.getWidth() < display.getHeight() ? SocialGlobals.LoginDialogGUI.DIMENSIONS_PORTRAIT: SocialGlobals.LoginDialogGUI.DIMENSIONS_LANDSCAPE;
		addContentView(content, new FrameLayout.LayoutParams((int) (dimensions[0] * scale),(int)(dimensions[1] * scale)));

	}

	private void buildWebView()
	{
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new HyvesWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		content.addView(webView); 
	}


	private class HyvesWebViewClient extends WebViewClient
	{

		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			//check for the connect.success string
			if(url.startsWith("connect://success"))
			{
				// The parsed Bundle is expected to hold oauth_verifier, which loginComplete reads.
				Bundle values = GenUtil.parseUrl(url, "connect");
				onLoginComplete.loginComplete(values);
				dismiss();
				// Returning true keeps the WebView from loading the custom scheme itself; any
				// other URL loads normally.
				return true;
			}
			return false;			
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
			spinner.show();          
		}
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			spinner.dismiss();     
		}
	}
	
}
