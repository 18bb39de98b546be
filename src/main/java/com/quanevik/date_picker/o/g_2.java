/*
 * Abstract base that binds one picker column to a list of date strings. Subclasses supply the date
 * pattern, text alignment, the list of values, and whether the column is shown and wraps. The
 * SimpleDateFormat e turns a Calendar into a key whose position in the list c is the picker index,
 * so the list must use the same pattern. g() rebuilds the format for the current locale and, for
 * shown columns, reloads the list through m().
 */
package com.quanevik.date_picker.o;

import android.graphics.Paint;
import android.view.View;

import com.quanevik.date_picker.i_2;
import com.quanevik.date_picker.k.b_2;
import com.quanevik.date_picker.pickers.a_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public abstract class g_2 {

    public SimpleDateFormat e;
    private ArrayList<String> c = new ArrayList<>();
    private Calendar b;

    protected final i_2 a_5;
    public a_2 d;

    public g_2(a_2 picker, i_2 config){
        this.a_5 = config;
        this.d = picker;
        // The format uses the subclass pattern from b() and the locale from config.g(); g()
        // rebuilds it the same way.
        this.e = new SimpleDateFormat(b(), config.g());
        this.d.setTextAlign(d());
        picker.setWrapSelectorWheel(k());
    }


    // OVERRIDE

    public abstract String b();

    public abstract Paint.Align d();

    public abstract ArrayList<String> f();

    public abstract boolean j();

    public abstract boolean k();


    // HELPERS

    String b(Calendar date) {
        return a(date, a_5.g());
    }

    private String a(Calendar dateCalendar, Locale locale) {
        return a(locale).format(dateCalendar.getTime());
    }

    private SimpleDateFormat a(Locale locale) {
        return new SimpleDateFormat(b(), locale);
    }

    /**
     * Each value goes through the overridable a(String), which returns it unchanged unless a
     * subclass overrides it.
     */
    private String[] a(ArrayList<String> vals){
        ArrayList<String> formattedValues = new ArrayList<>();
        for (String val: vals) {
            formattedValues.add(a(val));
        }
        return formattedValues.toArray(new String[0]);
    }

    /**
     * Returns -1 when the formatted date is not in c, for example a date outside the generated
     * list.
     */
    private int d(Calendar calendar){
        e.setTimeZone(a_5.n());
        String key = e.format(calendar.getTime());
        return c.indexOf(key);
    }

    private int l(){
        return d.getValue();
    }

    /**
     * The range is collapsed to 0..0 before the new displayed values are set, then widened to size
     * minus one, e.g. 12 entries give 0..11.
     */
    private void m(){
        d.setMinValue(0);
        d.setMaxValue(0);
        c = f();
        d.setDisplayedValues(a(c));
        d.setMaxValue(c.size() - 1);
    }


    // PUBLIC
    public String a(){
        return a(a(l()));
    }

    public String a(int i){
        return c.get(i);
    }

    public String a(String val){
        return val;
    }

    public void a(Calendar date){
        d.a(d(date));
    }

    public int c() {
        b_2 mode = a_5.l();
        // This check comes before the mode switch, so when it holds the padding is 10 whatever the
        // mode.
        if(a_5.o.f()) return 10;
        switch (mode){
            case date:
                return 15;
            default:
                return 5;
        }
    }

    public void c(Calendar date) {
        e.setTimeZone(a_5.n());
        this.b = date;
        int index = d(date);
        // An index of -1 leaves the picker untouched; at value 0 the index is set directly,
        // otherwise it is handed to d.a.
        if(index > -1){
            if(d.getValue() == 0) d.setValue(index);
            else d.a(index);
        }
    }


    public String e(){
        // Hidden columns skip the list reload in g(), so their text comes from formatting the last
        // date given to c(Calendar); b stays null until that call.
        if(!j()) return e.format(b.getTime());
        return a(l());
    }


    // REFRESH
    public void g() {
        e = new SimpleDateFormat(b(), a_5.g());
        if(!j()) return;
        m();
    }

    public void h(){
        d.setItemPaddingHorizontal(c());
    }


    public void i() {
        int visibility = j() ? View.VISIBLE : View.GONE;
        d.setVisibility(visibility);
    }

}
