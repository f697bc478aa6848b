/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import com.android.vcard.exception.VCardException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads vCard text (2.1 or 3.0) and hands each vCard to the interpreters added.
 */
public abstract class VCardParser {
    private final List<VCardInterpreter> mInterpreters = new ArrayList<VCardInterpreter>();

    public void addInterpreter(VCardInterpreter interpreter) {
        mInterpreters.add(interpreter);
    }

    public void parse(InputStream is) throws IOException, VCardException {
        // The whole stream is read before any callback, and any version ez-vcard reads is
        // accepted, where platform parsers stream.
        List<VCard> vcards = Ezvcard.parse(is).all();
        if (vcards.isEmpty()) {
            throw new VCardException("no vCard in the input");
        }
        for (VCardInterpreter interpreter : mInterpreters) {
            interpreter.onVCardStarted();
        }
        for (VCard vcard : vcards) {
            for (VCardInterpreter interpreter : mInterpreters) {
                interpreter.onEntry(vcard);
            }
        }
        for (VCardInterpreter interpreter : mInterpreters) {
            interpreter.onVCardEnded();
        }
    }
}
