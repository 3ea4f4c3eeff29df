/*
 * Sends a file through EmailUtil to a local GreenMail SMTP server and checks the subject, the
 * recipient and the body of the message received.
 */
package com.dallelin.pogowifi.util;

import com.dallelin.pogowifi.PogoTestRunner;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.*;

@RunWith(PogoTestRunner.class)
public class EmailUtilTest {

    @Test
    public void mailsTheFilesBySmtp() throws Exception {
        // A dynamic port keeps this from clashing with other servers on the machine.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        // SMTP_HOST and SMTP_PORT are static, so their values are saved here and restored in the
        // finally block; without that, later tests would send to this stopped server.
        String host = EmailUtil.SMTP_HOST;
        int port = EmailUtil.SMTP_PORT;
        try {
            EmailUtil.SMTP_HOST = "127.0.0.1";
            EmailUtil.SMTP_PORT = server.getSmtp().getPort();
            File file = File.createTempFile("data", ".txt");
            FileWriter writer = new FileWriter(file);
            writer.write("Version 1.0\nPark,SN1\n");
            writer.close();
            assertTrue(EmailUtil.sendErrorAndUploadData(RuntimeEnvironment.getApplication(), "Upload failed: data",
                    new String[]{file.getPath(), null}));
            MimeMessage message = server.getReceivedMessages()[0];
            assertEquals("Upload failed: data", message.getSubject());
            assertEquals(EmailUtil.MAIL_TO, message.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(message).contains("Park,SN1"));
        } finally {
            EmailUtil.SMTP_HOST = host;
            EmailUtil.SMTP_PORT = port;
            server.stop();
        }
    }
}
