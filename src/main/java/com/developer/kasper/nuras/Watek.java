/*
 * Sends a POST whose body is the JSON object {"akcja": action} to a fixed server endpoint on a
 * background thread and reads the whole reply as text. Back on the UI thread it parses that text
 * as a JSON array of objects into a list of string maps and passes the list to a receiver. Each
 * constructor sets one receiver, and onPostExecute picks the destination from the action string
 * and from which receiver fields are null. A failed request or an unparsable body hands the
 * receiver a null list.
 */
package com.developer.kasper.nuras;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Watek extends AsyncTask<String, Void, String> {

	/**
	 * Result of the last onPostExecute; null before it runs or when parsing failed.
	 */
	ArrayList<HashMap<String, String>> lista;

	/**
	 * Only the receiver passed to the constructor is set; the rest stay null, and onPostExecute
	 * relies on those nulls to choose where the list goes.
	 */
	NowyTab news = null;
	NumeryArchiwalneTab archiwum = null;
	MiesiecznikiTab aktualny = null;
	KontaktZBaza baza;

	String akcja;
	Context context;

	public Watek(Context cx, KontaktZBaza baza) {
		this.context = cx;
		this.baza = baza;
	}

	public Watek(Context cx, MiesiecznikiTab aktualny) {
		this.context = cx;
		this.aktualny = aktualny;
	}

	public Watek(Context cx, NowyTab news) {
		this.context = cx;
		this.news = news;
	}

	public Watek(Context cx, NumeryArchiwalneTab archiwum) {
		this.context = cx;
		this.archiwum = archiwum;
	}

	/**
	 * Every value is read with optString, so numbers and nested objects become their string form;
	 * for example [{"id":1,"tytul":"A"}] yields one map {id="1", tytul="A"}. Any exception,
	 * including non-array or null input, makes the method return null.
	 */
	public ArrayList<HashMap<String, String>> czytajListe(String jsonStr) {
		try {
			JSONArray arr = new JSONArray(jsonStr);
			ArrayList<HashMap<String, String>> tablica = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Iterator<String> iter = obj.keys();
				HashMap<String, String> hash = new HashMap<String, String>();
				while (iter.hasNext()) {
					String key = iter.next();
					String wartosc = obj.optString(key);
					hash.put(key, wartosc);
				}
				tablica.add(hash);
			}
			return tablica;

		} catch (JSONException ex) {

		} catch (Exception ex) {

		}
		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		String adres = "http://server.example/app/pobierzzbazy.php";
		String wiadomosc = "";
		// The action comes from the first execute argument and is kept in a field for
		// onPostExecute, so execute needs at least one argument.
		akcja = params[0];
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("akcja", akcja);
			String json_message = jsonObj.toString();
			URL url = new URL(adres);
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setRequestMethod("POST");
			httpcon.setDoInput(true);
			httpcon.setDoOutput(true);
			OutputStream mOutputStream = httpcon.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(mOutputStream, "UTF-8"));
			writer.write(json_message);
			writer.flush();
			writer.close();
			mOutputStream.close();
			// The body is written and closed before the input stream is requested.
			InputStream inputStream = httpcon.getInputStream();
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(inputStream, "iso-8859-1"));

			String linia;
			while ((linia = responseReader.readLine()) != null) {
				wiadomosc += linia;
			}
			responseReader.close();
			inputStream.close();
			httpcon.disconnect();
			return wiadomosc;
		} catch (MalformedURLException ex) {
		} catch (ProtocolException ex) {
		} catch (Exception ex) {
		}
		// Any exception in the request ends here, so onPostExecute receives null.
		return null;

	}

	@Override
	protected void onPostExecute(String odpowiedz) {

		lista = czytajListe(odpowiedz);
		// An action other than "newsy" or "miesieczniki" still parses the list but delivers it
		// nowhere.
		if (akcja.equals("newsy")) {
			if (news == null) {
				baza.newsy(lista);
			} else {
				news.newsy(lista);
			}
		} else if (akcja.equals("miesieczniki")) {
			// The database receiver is used only when neither tab receiver is set; aktualny is
			// checked before archiwum.
			if (archiwum == null && aktualny==null) {

				baza.miesieczniki(lista);
			} else if (archiwum == null) {
				aktualny.miesieczniki(lista);
			} else {
				archiwum.miesieczniki(lista);
			}

		}
		super.onPostExecute(odpowiedz);
	}

	public ArrayList<HashMap<String, String>> getLista() {
		return lista;
	}

}
