/*
 * Collects a user's name, family name, birth year, national code and how they heard of the app,
 * then stores them through obvaRenDB. onCreateView builds the form, fills both spinners, and
 * preloads any saved values. Pressing register validates every field and marks each empty one with
 * an error icon or adapter flag. If all fields pass, it saves them with a default picture and
 * hands the click to ButtonClickListener. Typing in a text field clears that field's error icon,
 * and picking a spinner item clears that spinner's error flag.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.SimpleStringAdapter;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.persian_tools.DateFields;
import com.fenvovo.obvaren.ipmediamobile.persian_tools.PersianCalendar;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registration step whose level number is shown in the form header; the host gets control back
 * only through ButtonClickListener.
 */
public class PersonalInformationFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Youngest allowed age in years: the newest birth year offered is the current Persian year
     * minus this.
     */
    private static final int MINIMUM_AGE_FOR_REGISTER = 3;
    /**
     * Oldest birth year offered; the year list counts down until it reaches this value.
     */
    private static final int MAX_SHAMSI_YEAR_FOR_REGISTER = 1300;
    private int m_iLevelNumber;
    private SimpleStringAdapter m_BirthYearsAdapter;
    private SimpleStringAdapter m_FimilarAdapter;

    private Spinner m_spnBirthYear;
    private Spinner m_spnHowToFamilar;
    private Button m_btnRegister;
    private Button m_btnSkip;
    private TextView m_lblErrorMessage;
    private EditText m_txtName;
    private EditText m_txtFamily;
    private EditText m_txtNationalCode;

    private BitmapFactory.Options m_BitmapOPT;

    /**
     * Must be assigned before the view is created, because the skip button takes the value it
     * holds at that moment. onClick also calls it after a successful save.
     */
    public View.OnClickListener ButtonClickListener;

    public PersonalInformationFragment()
    {
    }

    /**
     * The no-argument constructor leaves the level number at 0.
     */
    public PersonalInformationFragment(int iLevelNumber)
    {
        m_iLevelNumber = iLevelNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before inflation so any resource change it makes applies to the inflated layout.
        CSettings.UpdateResourceLanguage(getResources());

        View RootView = inflater.inflate(R.layout.fragment_registeration_personal_information, container, false);

        InitControls(RootView);

        return RootView;
    }

    private void InitControls(View RootView)
    {
        InitTextView(RootView, R.id.lblLevelNumber);
        InitTextView(RootView, R.id.lblTitle);
        InitTextView(RootView, R.id.lblMessage);
        InitTextView(RootView, R.id.lblErrorMessage);
        InitTextView(RootView, R.id.lblName);
        InitTextView(RootView, R.id.lblFamily);
        InitTextView(RootView, R.id.lblBirthYear);
        InitTextView(RootView, R.id.lblNationalCode);
        InitTextView(RootView, R.id.lblHowToFamilar);
        InitEditText(RootView, R.id.txtName);
        InitEditText(RootView, R.id.txtFamily);
        InitEditText(RootView, R.id.txtNationalCode);
        InitButton(RootView, R.id.btnRegister);
        InitButton(RootView, R.id.btnSkip);

        m_BitmapOPT = new BitmapFactory.Options();
        m_BitmapOPT.inPurgeable = true;

        //==============================================================================================================
        m_btnRegister = (Button) RootView.findViewById(R.id.btnRegister);
        m_btnRegister.setOnClickListener(this);
        m_btnSkip = (Button) RootView.findViewById(R.id.btnSkip);
        // Skip bypasses validation and saving and goes straight to the host's listener.
        m_btnSkip.setOnClickListener(ButtonClickListener);
        m_lblErrorMessage = (TextView)RootView.findViewById(R.id.lblErrorMessage);
        m_txtName = (EditText)RootView.findViewById(R.id.txtName);
        m_txtFamily = (EditText)RootView.findViewById(R.id.txtFamily);
        m_spnBirthYear = (Spinner)RootView.findViewById(R.id.spnBirthYear);
        m_txtNationalCode = (EditText)RootView.findViewById(R.id.txtNationalCode);
        m_spnHowToFamilar = (Spinner)RootView.findViewById(R.id.spnHowToFamilar);
        //==============================================================================================================
        m_txtName.addTextChangedListener(m_TextWatcher);
        m_txtFamily.addTextChangedListener(m_TextWatcher);
        m_txtNationalCode.addTextChangedListener(m_TextWatcher);

        // Must run before LoadPrevValues, which looks up the saved birth year in
        // m_BirthYearsAdapter.
        InitSpinners();

        LoadPrevValues();

        ((TextView)RootView.findViewById(R.id.lblLevelNumber)).setText(String.valueOf(m_iLevelNumber));
    }

    private void InitSpinners()
    {
        InitHowToFamilarSpinner();
        InitBirthDaySpinner();
    }

    private void InitHowToFamilarSpinner()
    {
        m_FimilarAdapter = new SimpleStringAdapter(getActivity(), new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.how_to_familar_ways))));
        m_FimilarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spnHowToFamilar.setAdapter(m_FimilarAdapter);

        m_spnHowToFamilar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Any selection, including the hint at position 0, clears the error flag;
                // validation on the next register press sets it again.
                m_FimilarAdapter.HasError = false;
                m_FimilarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * Builds the list as the hint at index 0, then years from newest to oldest. For example, if
     * GetCurrentYear returns Y, the entries are the hint followed by Y-3, Y-4, ... down to 1300,
     * which is Y-1302 years plus the hint.
     */
    private void InitBirthDaySpinner()
    {
        ArrayList<String> BirthYears = new ArrayList<String>();
        int iCurrentYear = GetCurrentYear();
        BirthYears.add(getString(R.string.registration_personal_info_birth_year_hint));
        for(int iYear = iCurrentYear - MINIMUM_AGE_FOR_REGISTER; iYear >= MAX_SHAMSI_YEAR_FOR_REGISTER; iYear--)
        {
            BirthYears.add(String.valueOf(iYear));
        }

        m_BirthYearsAdapter = new SimpleStringAdapter(getActivity(), BirthYears);
        m_BirthYearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spnBirthYear.setAdapter(m_BirthYearsAdapter);

        m_spnBirthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                m_BirthYearsAdapter.HasError = false;
                m_BirthYearsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * Returns the year in the Persian calendar, the calendar the year list uses, not the Gregorian
     * year.
     */
    private int GetCurrentYear()
    {
        PersianCalendar pCal = new PersianCalendar();
        pCal.setTimeInMillis(System.currentTimeMillis());
        DateFields df = pCal.getDateFields();
        return df.getYear();
    }

    /**
     * Each saved field is applied only when it is non-null, so a field never saved keeps its empty
     * text or hint selection.
     */
    private void LoadPrevValues()
    {
        obvaRenDB DB = new obvaRenDB(getActivity());

        CPersonalInfo personalInfo = DB.GetPersonalInfo();

        if (personalInfo.sName != null)
        {
            m_txtName.setText(personalInfo.sName);
        }

        if (personalInfo.sFamily != null)
        {
            m_txtFamily.setText(personalInfo.sFamily);
        }

        if (personalInfo.sBirthYear != null)
        {
            // The birth year is stored as the year string, so it is mapped back to a position by
            // looking up that text in the adapter.
            m_spnBirthYear.setSelection(m_BirthYearsAdapter.getPosition(personalInfo.sBirthYear));
        }

        if (personalInfo.sNationalCode != null)
        {
            m_txtNationalCode.setText(personalInfo.sNationalCode);
        }

        if (personalInfo.WayOfFamilar != null)
        {
            // The way-of-familiarity is stored as the spinner position, so it is parsed back
            // directly as an index.
            m_spnHowToFamilar.setSelection(Integer.parseInt(personalInfo.WayOfFamilar));
        }
    }

    @Override
    public void onClick(View v)
    {
        if(!AllFieldsAreFilled())
            return;

        // A default frame image is encoded to PNG bytes and saved with the record; PNG is
        // lossless, so the quality argument of 100 has no effect.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picture_frame);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] defImage = stream.toByteArray();

        obvaRenDB DB = new obvaRenDB(getActivity());
        // The birth year is saved as the selected year's text, and the familiarity as its numeric
        // position, matching how LoadPrevValues reads them back.
        DB.SavePersonal(m_txtName.getText().toString().trim(),
                m_txtFamily.getText().toString().trim(),
                m_BirthYearsAdapter.getItem(m_spnBirthYear.getSelectedItemPosition()),
                m_txtNationalCode.getText().toString().trim(),
                m_spnHowToFamilar.getSelectedItemPosition(),
                defImage);

        // Only after a successful save is control passed to the host, with the register button as
        // the view.
        if(ButtonClickListener != null){
            ButtonClickListener.onClick(v);
        }
    }

    TextWatcher m_TextWatcher = new TextWatcher()
    {
        // Clearing happens before the edit, so the error icon disappears as soon as the user
        // starts typing in that field. Only the focused field is cleared.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(m_txtName.isFocused())
            {
                m_txtName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            else if(m_txtFamily.isFocused())
            {
                m_txtFamily.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            else if(m_txtNationalCode.isFocused())
            {
                m_txtNationalCode.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Every check runs without stopping early, so a single press marks all empty fields at once
     * rather than only the first one.
     */
    private boolean AllFieldsAreFilled()
    {
        boolean bIsValid = true;

        Drawable imgError = getResources().getDrawable(R.drawable.error);

        // Trimming means a field that holds only spaces counts as empty.
        if(m_txtName.getText().toString().trim().length() == 0)
        {
            m_txtName.setCompoundDrawablesWithIntrinsicBounds(null, null, imgError, null);
            m_txtName.invalidate();
            bIsValid = false;
        }
        if(m_txtFamily.getText().toString().trim().length() == 0)
        {
            m_txtFamily.setCompoundDrawablesWithIntrinsicBounds(null, null, imgError, null);
            m_txtFamily.invalidate();
            bIsValid = false;
        }
        // Position 0 is the hint entry, so it counts as no year chosen.
        if(m_spnBirthYear.getSelectedItemPosition() == 0)
        {
            m_BirthYearsAdapter.HasError = true;
            m_BirthYearsAdapter.notifyDataSetChanged();
            bIsValid = false;
        }
        if(m_txtNationalCode.getText().toString().trim().length() == 0)
        {
            m_txtNationalCode.setCompoundDrawablesWithIntrinsicBounds(null, null, imgError, null);
            m_txtNationalCode.invalidate();
            bIsValid = false;
        }
        // Position 0 is likewise treated as no choice, so the first entry of how_to_familar_ways
        // acts as a placeholder.
        if(m_spnHowToFamilar.getSelectedItemPosition() == 0)
        {
            m_FimilarAdapter.HasError = true;
            m_FimilarAdapter.notifyDataSetChanged();
            bIsValid = false;
        }

        // The shared error label is shown whenever any field fails; this method never hides it
        // again.
        if(!bIsValid)
        {
            m_lblErrorMessage.setText(getString(R.string.registration_personal_info_empty_error));
            m_lblErrorMessage.setVisibility(View.VISIBLE);
        }

        return bIsValid;
    }
}
