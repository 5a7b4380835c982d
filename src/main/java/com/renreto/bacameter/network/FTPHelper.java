/*
 * Static helpers that each open a new Apache Commons Net FTPClient, connect, log in, and then
 * upload a local file into a folder under "pelayanan", check credentials, or download a remote
 * file. Every method returns a two-element String array: index 0 is "1" for success or "0" for
 * failure, and index 1 holds a message or, after a download, the local file path. No connection or
 * state is kept between calls, so each call pays for its own connect, login, logout and
 * disconnect. Failures inside the try blocks are caught and reported through the array instead of
 * being thrown.
 */
package com.renreto.bacameter.network;

import com.renreto.bacameter.common.DialogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPHelper {

    /**
     * Root folder on the FTP server that both upload paths are built under.
     */
    private static String cFolderFTP = "pelayanan";

    /**
     * The target folder is "pelayanan/" + BlTh, then "//rumah/0" or "/0", then the first character
     * of Idlgn. For example, Idlgn "512" with isRumah false gives "pelayanan/<BlTh>/05". An empty
     * Idlgn makes substring throw before the try block, so that exception reaches the caller
     * rather than the returned array.
     */
    public static String[] sentFTPFile(String Idlgn, boolean isRumah, String BlTh, File cFile, String username, String password, String serverAddress, int serverPort) {
        String[] val = new String[2];

        String Path = cFile.getAbsolutePath();
        String NmFile = cFile.getName();
        String cFolderIdlgn;
        if (isRumah) {
            cFolderIdlgn = cFolderFTP + "/" + BlTh + "//rumah/0" + Idlgn.substring(0, 1);
        } else {
            cFolderIdlgn = cFolderFTP + "/" + BlTh + "/0" + Idlgn.substring(0, 1);
        }

        FTPClient mFTPClient = new FTPClient();
        try {
            mFTPClient.connect(serverAddress, serverPort);

            // A failed login does not return here. A rejected login leaves a non-positive reply
            // code, so the check below skips the upload and this message stays as the result.
            if (!mFTPClient.login(username, password)) {
                val[0] = "0";
                val[1] = "Login failed, cek Username dan Password FTP";
            }
            int reply = mFTPClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                // Binary type keeps the file bytes unchanged, and passive mode is set before the
                // transfer because it governs the data connection that storeFile opens.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();

                // client code that uploads the file to the server
                if (!mFTPClient.changeWorkingDirectory(cFolderIdlgn)) {
                    val[0] = "0";
                    val[1] = "Folder " + cFolderIdlgn + " Tidak bisa di akses.";
                } else {
                    // Get the InputStream and read file
                    FileInputStream srcFileStream = new FileInputStream(Path);
                    // The remote name is the local file name, and it is stored in the working
                    // directory entered above.
                    boolean status = mFTPClient.storeFile(NmFile, srcFileStream);
                    if (status) {
                        val[0] = "1";
                        val[1] = "Foto berhasil di kirim";
                    } else {
                        val[0] = "0";
                        val[1] = "Gagal Store File " + NmFile + " ke FTP";
                    }
                    srcFileStream.close();
                }
            }
            // Logout and disconnect are only reached when no exception occurred; the catch below
            // just records the error.
            mFTPClient.logout();
            mFTPClient.disconnect();
        } catch (Exception ex) {
            val[0] = "0";
            val[1] = ex.toString();
        }
        return val;
    }

    /**
     * Works like sentFTPFile, but the folder comes from the current value of
     * DialogHelper.getmmyyyNow() followed by "//laporan/", with no customer subfolder. Its success
     * text is the same one the photo upload uses.
     */
    public static String[] sentFTPFileLap(File cFile, String username, String password, String serverAddress, int serverPort) {
        String[] val = new String[2];

        String Path = cFile.getAbsolutePath();
        String NmFile = cFile.getName();
        String cFolderIdlgn = cFolderFTP + "/" + DialogHelper.getmmyyyNow() + "//laporan/";
        FTPClient mFTPClient = new FTPClient();
        try {
            mFTPClient.connect(serverAddress, serverPort);

            if (!mFTPClient.login(username, password)) {
                val[0] = "0";
                val[1] = "Login failed, cek Username dan Password FTP";
            }
            // After connection attempt, you should check the reply code to verify success.
            int reply = mFTPClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();

                // client code that uploads the file to the server
                if (!mFTPClient.changeWorkingDirectory(cFolderIdlgn)) {
                    val[0] = "0";
                    val[1] = "Folder " + cFolderIdlgn + " Tidak bisa di akses.";
                } else {
                    // Get the InputStream and read file
                    FileInputStream srcFileStream = new FileInputStream(Path);
                    boolean status = mFTPClient.storeFile(NmFile, srcFileStream);
                    if (status) {
                        val[0] = "1";
                        val[1] = "Foto berhasil di kirim";
                    } else {
                        val[0] = "0";
                        val[1] = "Gagal Store File " + NmFile + " ke FTP";
                    }
                    srcFileStream.close();
                }
            }
            mFTPClient.logout();
            mFTPClient.disconnect();
        } catch (Exception ex) {
            val[0] = "0";
            val[1] = ex.toString();
        }
        return val;
    }

    /**
     * Only connects and logs in, with no reply-code check. The result comes straight from login's
     * boolean, and a connect failure shows up as "0" with the exception text.
     */
    public static String[] isLoginValid(String username, String password, String serverAddress, int serverPort) {
        String[] val = new String[2];
        FTPClient mFTPClient = new FTPClient();
        try {
            mFTPClient.connect(serverAddress, serverPort);
            if (mFTPClient.login(username, password)) {
                val[0] = "1";
                val[1] = "Login Valid.";
            } else {
                val[0] = "0";
                val[1] = "Login failed, cek Username dan Password FTP";
            }
            mFTPClient.logout();
            mFTPClient.disconnect();
        } catch (Exception ex) {
            val[0] = "0";
            val[1] = ex.toString();
        }
        return val;
    }

    /**
     * FileAddress is the remote path, resolved against the login directory. On success Pesan[1] is
     * the absolute path of FileLocal. FileLocal is opened for writing before the transfer, so a
     * failed retrieval can still leave a created or truncated local file.
     */
    public static String[] getFileFTP(String FileAddress, File FileLocal, String username, String password, String serverAddress, int serverPort) {
        String[] Pesan = new String[2];
        FTPClient mFTPClient = new FTPClient();
        OutputStream outputStream = null;
        try {
            mFTPClient.connect(serverAddress, serverPort);

            // A rejected login disconnects and returns early, so no local file is created in that
            // case.
            if (!mFTPClient.login(username, password)) {
                Pesan[0] = "0";
                Pesan[1] = "Login failed, cek Username dan Password FTP";
                mFTPClient.disconnect();
                return Pesan;
            }
            mFTPClient.enterLocalPassiveMode();

            /* Create output stream pointing to the file FileLocal. */
            outputStream = new BufferedOutputStream(new FileOutputStream(FileLocal));

            try {
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                boolean bStatus = mFTPClient.retrieveFile(FileAddress, outputStream);

                if (bStatus) {
                    Pesan[0] = "1";
                    Pesan[1] = FileLocal.getAbsolutePath();
                } else {
                    Pesan[0] = "0";
                    Pesan[1] = "Failed Retrive File.";
                }

            } catch (Exception ex) {
                Pesan[0] = "0";
                Pesan[1] = ex.toString();

            } finally {
                try {
                    mFTPClient.logout();
                    mFTPClient.disconnect();
                    outputStream.close();
                } catch (Exception e) {
                    // An error during logout, disconnect or close replaces an earlier result,
                    // including a success.
                    Pesan[0] = "0";
                    Pesan[1] = e.toString();
                }
                // A return inside finally ends the method here once the inner try is entered. This
                // means the outer catch only handles failures from connect through opening the
                // output stream.
                return Pesan;
            }

        } catch (Exception ex) {
            Pesan[0] = "0";
            Pesan[1] = ex.toString();
            // Each cleanup step has its own try, so one failing step does not stop the others.
            // outputStream is still null when the failure came before it was created.
            try {
                mFTPClient.logout();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mFTPClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Pesan;
    }
}
