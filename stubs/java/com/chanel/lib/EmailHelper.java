// Stand-in for the maker's com.chanel.lib.EmailHelper: the same mailto: message as MailHelper.
package com.chanel.lib;

import android.content.Context;

public class EmailHelper {

    public static void sendEmail(Context context, String to, String subject, String body) {
        MailHelper.sendMail(context, to, subject, body);
    }
}
