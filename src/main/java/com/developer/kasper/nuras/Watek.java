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

	ArrayList<HashMap<String, String>> lista_newsy;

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

	public Watek(Context cx, MiesiecznikiTab baza) {
		this.context = cx;
		this.aktualny = baza;
	}

	public Watek(Context cx, NowyTab baza) {
		this.context = cx;
		this.news = baza;
	}

	public Watek(Context cx, NumeryArchiwalneTab baza) {
		this.context = cx;
		this.archiwum = baza;
	}

	public ArrayList<HashMap<String, String>> czytajNewsy(String jsonStr) {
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
		String urls = "http://server.example/app/pobierzzbazy.php";
		String wiadomosc = "";
		akcja = params[0];
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("akcja", akcja);
			String json_message = jsonObj.toString();
			URL url = new URL(urls);
			HttpURLConnection httpcon = null;
			httpcon = (HttpURLConnection) url.openConnection();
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
			InputStream inputStream = httpcon.getInputStream();
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(inputStream, "iso-8859-1"));

			String someString = "";
			while ((someString = responseReader.readLine()) != null) {
				wiadomosc += someString;
			}
			responseReader.close();
			inputStream.close();
			httpcon.disconnect();
			httpcon = null;
			return wiadomosc;
		} catch (MalformedURLException ex) {
		} catch (ProtocolException ex) {
		} catch (Exception ex) {
		}
		return null;

	}

	@Override
	protected void onPostExecute(String arg0) {

		lista_newsy = czytajNewsy(arg0);
		if (akcja.equals("newsy")) {
			if (news == null) {
				baza.newsy(lista_newsy);
			} else {
				news.newsy(lista_newsy);
			}
		} else if (akcja.equals("miesieczniki")) {
			if (archiwum == null && aktualny==null) {

				baza.miesieczniki(lista_newsy);
			} else if (archiwum == null) {
				aktualny.miesieczniki(lista_newsy);
			} else {
				archiwum.miesieczniki(lista_newsy);
			}

		}
		super.onPostExecute(arg0);
	}

	public ArrayList<HashMap<String, String>> getLista_newsy() {
		return lista_newsy;
	}

}
