/*
 * Keeps a local SQLite file "rezultaty.db" (schema version 1) with two tables, newsy and
 * miesieczniki, and converts their rows to and from Newsy and Miesieczniki objects. Neither table
 * has a primary key or unique constraint, so inserting the same id twice stores two rows. Callers
 * open the database with getWritableDatabase, pass that SQLiteDatabase into each method, and close
 * the helper themselves afterwards.
 */
package com.developer.kasper.nuras;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Klasa BazaDanych jest odpowiedzialna za zarządzanie bazą danych. Pozwala przeprowadzać operacje dodawania i czytania
 * danych z bazy danych.
 */
public class BazaDanych extends SQLiteOpenHelper {

    /**
     * Table codes for usunZBazyDanych; any other value matches neither branch, so nothing is
     * deleted.
     */
    static final int NEWS = 1;
    static final int MIESIECZNIK = 2;

    public BazaDanych(Context context) {
        // The version number drives the framework: opening an existing file created with a lower
        // version would make it call onUpgrade.
        super(context, "rezultaty.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is a plain INTEGER, not a key, so duplicate ids are accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS newsy ( id INTEGER, " +  // dodanie tabeli newsy
                "nazwa TEXT, " +
                "tresc TEXT, " +
                "datadodania TEXT)");

        // The adres column is never set by dodajDoBazy, so rows written here hold null in it.
        db.execSQL("CREATE TABLE IF NOT EXISTS miesieczniki ( id INTEGER, " +
                "nazwa TEXT, " +
                "adres TEXT, " +
                "datadodania TEXT," +
                "nazwapliku TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only miesieczniki is dropped; newsy survives, and onCreate's IF NOT EXISTS recreates
        // just the dropped table. KontaktZBaza and MiesiecznikiTab also call this directly to
        // empty the monthly table before refilling it.
        db.execSQL("DROP TABLE IF EXISTS miesieczniki");
        onCreate(db);
    }
    // metoda do usuwania newsów z bazy danych
    public void usuwanieBazy(SQLiteDatabase database) {
        // Drops the whole table rather than deleting rows. Later inserts into newsy fail, and
        // insert returns -1, until onCreate runs again.
        database.execSQL("DROP TABLE IF EXISTS newsy");
    }

    // metoda do dodawania newsów do bazy danych
    public void dodajDoBazy(Newsy newsy, SQLiteDatabase database) {

        ContentValues values = new ContentValues();
        values.put("id", newsy.getId());
        values.put("nazwa", newsy.getNazwa());
        values.put("tresc", newsy.getTresc());
        values.put("datadodania", newsy.getDatadodania());

        // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, and that
        // return value is not checked here.
        database.insert("newsy", null, values);
    }

    // metoda do dodawania miesięczników do bazy danych
    public void dodajDoBazy(Miesieczniki miesieczniki, SQLiteDatabase database) {

        ContentValues values = new ContentValues();
        values.put("id", miesieczniki.getId());
        values.put("nazwa", miesieczniki.getNazwa());
        values.put("datadodania", miesieczniki.getDatadodania());
        values.put("nazwapliku", miesieczniki.getNazwapliku());

        database.insert("miesieczniki", null, values);
    }

    public void usunZBazyDanych(int id, SQLiteDatabase database, int tabela) {
        // Because id is an int, the clause contains only digits. For example, id 7 gives "id = 7",
        // which removes every row carrying that id.
        String id_str = "id = " + id;

        if (tabela == NEWS) {
            database.delete("newsy", id_str, null);
        }
        else if(tabela == MIESIECZNIK) {
            database.delete("miesieczniki", id_str, null);
        }
    }

    // metoda do odczytywania newsów z bazy danych
    public ArrayList<Newsy> zczytajWszystko(SQLiteDatabase database) {

        ArrayList<Newsy> lista = new ArrayList<>();

        String[] kolumny = {"id", "nazwa", "tresc", "datadodania"};
        // Ordered by id descending, so the highest id comes first in the returned list.
        Cursor cursor = database.query("newsy", kolumny, null, null, null, null, "id DESC");

        // The check only skips the loop; moveToNext on an empty cursor would return false straight
        // away anyway.
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                // The date column is passed third and the content column fourth, in the order the
                // Newsy constructor takes them.
                Newsy newsy = new Newsy(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("nazwa")),
                        cursor.getString(cursor.getColumnIndex("datadodania")),
                        cursor.getString(cursor.getColumnIndex("tresc")));

                lista.add(newsy);
            }
        }
        cursor.close();
        return lista;
    }

    // metoda do odczytywania miesięczników z bazy danych
    public ArrayList<Miesieczniki> zczytajMiesieczniki(SQLiteDatabase database) {

        ArrayList<Miesieczniki> lista = new ArrayList<>();

        String[] kolumny = {"id", "nazwa", "datadodania", "nazwapliku"};
        // Ordered by id ascending, the opposite of the news order, so the lowest id comes first.
        Cursor cursor = database.query("miesieczniki", kolumny, null, null, null, null, "id ASC");

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                Miesieczniki miesieczniki = new Miesieczniki(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("nazwa")),
                        cursor.getString(cursor.getColumnIndex("datadodania")),
                        cursor.getString(cursor.getColumnIndex("nazwapliku")));

                lista.add(miesieczniki);
            }
        }
        cursor.close();
        return lista;
    }
}
