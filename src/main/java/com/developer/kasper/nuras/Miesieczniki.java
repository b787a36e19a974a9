/*
 * Holds one monthly-issue row: id, title, date added and file name. The constructor takes them in
 * the order id, nazwa, datadodania, nazwapliku, which differs from the field order, so arguments
 * must follow the parameters rather than the fields.
 */
package com.developer.kasper.nuras;

public class Miesieczniki {

    int id;
    String nazwa;
    String nazwapliku;
    String datadodania;

    // konstruktor ustawiający wartości
    public Miesieczniki(int id, String nazwa, String datadodania, String nazwapliku) {
        this.id = id;
        this.nazwa = nazwa;
        this.datadodania = datadodania;
        this.nazwapliku = nazwapliku;
    }

    // metody zwracające podane wartości
    public int getId() {
        return id;
    }

    public String getNazwa() {
        return nazwa;
    }

    public String getDatadodania() {
        return datadodania;
    }

    /**
     * KontaktZBaza uses this file name both as the local file name in the pdf folder and as the
     * last part of the download URL.
     */
    public String getNazwapliku() {
        return nazwapliku;
    }
}
