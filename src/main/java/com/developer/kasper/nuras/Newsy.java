/*
 * Plain value holder for one news item; NowyTab matches items by the int id.
 */
package com.developer.kasper.nuras;

public class Newsy {
    int id;
    String tresc;
    String nazwa;
    String datadodania;


    /**
     * The argument order is id, tytul, data, opis; tytul is stored in nazwa and opis in tresc.
     */
    public Newsy(int idnews, String tytul, String data, String opis){
        tresc=opis;
        nazwa=tytul;
        datadodania=data;
        id=idnews;
    }

    public String getTresc() {
        return tresc;
    }

    public String getNazwa() {
        return nazwa;
    }

    public String getDatadodania() {
        return datadodania;
    }





    public int getId() {
        return id;
    }



}
