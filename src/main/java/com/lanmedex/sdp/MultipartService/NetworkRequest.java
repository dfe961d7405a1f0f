/*
 * Sends a blocking HTTP GET to the URL given at construction and returns the response body as one
 * string. On status 200 the body lines are joined; on status 500 with an error body, those lines
 * are thrown inside an IOException; any other status, or a 500 without an error body, returns
 * null.
 */
package com.lanmedex.sdp.MultipartService;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NetworkRequest
{
  public String url;

  public NetworkRequest(String url)
  {
    this.url = url;
  }

  public String execute()
    throws Exception
  {
    // Stays null unless the status is 200, which is how every other non-throwing outcome ends up
    // returning null.
    StringBuffer response = null;

    Log.d("remoteUrl = ", this.url);

    URL obj = new URL(this.url);
    HttpURLConnection con = (HttpURLConnection)obj.openConnection();

    con.setRequestMethod("GET");
    con.setConnectTimeout(30000);
    con.setReadTimeout(180000);
    con.setRequestProperty("User-Agent", "Android");

    // Sends the request and blocks until the status line arrives, within the 30 s connect and 180
    // s read limits set above.
    int responseCode = con.getResponseCode();

    if (responseCode == 200)
    {
      System.out.println("\nSending 'GET' request to URL : " + this.url);
      System.out.println("Response Code : " + responseCode);
      BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String inputLine;
      response = new StringBuffer();

      try
      {
        // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
        while ((inputLine = in.readLine()) != null)
        {
          response.append(inputLine);
        }
      }
      finally
      {
        in.close();
        con.disconnect();
      }
    }
    else if (responseCode == 500)
    {
      if (con.getErrorStream() != null)
      {
        List headerValues = new ArrayList();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
        String inputLine;
        while ((inputLine = in.readLine()) != null)
        {
          headerValues.add(inputLine);
        }

        in.close();
        con.disconnect();

        throw new IOException("Server returned status: " + responseCode + " " + headerValues.toString());
      }
    }
    // Reached after a 200 and for any status other than a 500 with an error body; a failure here
    // is only printed, so the body read above is still returned.
    try
    {
      con.disconnect();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

    return response != null ? response.toString() : null;
  }
}
