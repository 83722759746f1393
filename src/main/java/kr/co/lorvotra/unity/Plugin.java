/*
 * Unity player activity that adds a purchase-receipt check callable from the game. The check sends
 * the receipt data as a form-encoded POST to a URL supplied by the caller and reads one line back.
 * Any exception ends the check with false, and the connection is disconnected in every case.
 */
package kr.co.lorvotra.unity;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Plugin extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	// Posts the purchase receipt to the verification server; true only when the server answers exactly "OK".
	public boolean EvvoliaReceiptVerify( String url , String gameId , int free , String signedData , String signature , boolean log )
	{
		HttpURLConnection urlConnection = null;
		DataOutputStream outStream = null;
		BufferedReader bufreader = null;
		String response = null;
		
		try
		{				
			// Builds the form body, for example "signedData=...&signature=...&gameid=...&free=1".
			String params = "signedData=" + URLEncoder.encode(signedData, "UTF-8") 
					+ "&signature=" + URLEncoder.encode(signature, "UTF-8") 
					+ "&gameid=" + gameId
					+ "&free=" + free;
	
			URL targetURL = new URL(url);
			urlConnection = (HttpURLConnection) targetURL.openConnection();
			// Each timeout is five seconds; hitting one throws, so the method returns false.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setDefaultUseCaches(false);
			
			outStream = new DataOutputStream(urlConnection.getOutputStream());
			outStream.write(params.getBytes("UTF-8"));
			if( true == log )
				Log.d("IAPLOG", url + "?" + params );
			outStream.flush();
	
			bufreader = new BufferedReader(new InputStreamReader((urlConnection.getInputStream()), "UTF-8"));
			// Only the first response line counts; an empty body leaves response null.
			response = bufreader.readLine();
			
			if( true == log )
				Log.d("IAPLOG" , "[DEBUG] Complete " + response );
			
			outStream.close();
			bufreader.close();
		}
		catch( Exception e )
		{
			// A bad URL, a network failure or an HTTP error status thrown by getInputStream all
			// end here.
			return false;
		}
		finally
		{
			if( urlConnection != null )
			{
				urlConnection.disconnect();
			}
		}
		
		if( response != null )
		{
			// equals already ensures the length, so any trailing text fails the check.
			if( response.equals("OK") && response.length() == 2 )
			{
				return true;
			}
		}
		
		return false;		
	}
}
