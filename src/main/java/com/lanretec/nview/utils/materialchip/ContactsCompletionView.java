/*
 * Token input field whose tokens are Person objects. Each token is drawn as a TokenTextView
 * showing the person's email, and defaultObject turns typed text into a Person.
 */
package com.lanretec.nview.utils.materialchip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.nview.R;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView<Person> {
    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Person person) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout params; the false argument leaves attaching the
        // view to TokenCompleteTextView.
        TokenTextView view = (TokenTextView) inflater.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
        view.setText(person.getEmail());

        return view;
    }

    @Override
    protected Person defaultObject(String completionText) {
        // Treat text containing '@' as an email address
        int index = completionText.indexOf('@');
        // Without '@', e.g. "Ann Lee" gives Person("Ann Lee", "AnnLee"). With '@', e.g. "ann@host"
        // gives Person("ann", "ann@host"), using the text before the first '@' as the first
        // argument.
        if (index == -1) {
            return new Person(completionText, completionText.replace(" ", ""));
        } else {
            return new Person(completionText.substring(0, index), completionText);
        }
    }
}
