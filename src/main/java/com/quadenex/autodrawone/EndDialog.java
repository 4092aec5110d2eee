package com.quadenex.autodrawone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import java.io.File;

public class EndDialog {
    private Dialog dialog;

    private RelativeLayout dialogLayout;
    private static EndDialog instance;
    private Context context;

    /**
     * Lazily creates the single instance; the null check is not synchronized.
     */
    public static EndDialog getInstance() {
        if (instance == null) {
            instance = new EndDialog();
        }
        return instance;
    }

    private void createDialog(Context context) {
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.end_dialog, null);
        View openBtn = dialogLayout.findViewById(R.id.open);
        dialog.setContentView(dialogLayout);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Uses the context stored by show; the path is null when the last save produced no
                // file, and openFile then does nothing.
                openFile(EndDialog.this.context, WebViewManager.getInstance().getDownloadedPath());
            }
        });
    }


    public void show(Context context) {
        // A second show while the dialog is still open is ignored and keeps the first context;
        // otherwise a new dialog is inflated each time.
        if (dialog == null || !dialog.isShowing()) {
            this.context = context;
            createDialog(context);
            dialog.show();
        }
    }

    public void openFile(Context context, String filePath) {
        if (filePath != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            File file = new File(filePath);
            try {
                // Directories get a file URI with a folder type; files go through the FileProvider
                // authority, so the receiving app gets a content URI with temporary read
                // permission.
                if (file.isDirectory()) {
                    intent.setDataAndType(Uri.fromFile(file), "resource/folder"); //$NON-NLS-1$
                } else {
                    String fileName = file.getName();
                    // Takes the text after the last dot, e.g. 12345.jpg gives jpg and its type
                    // from MimeTypeMap; with no dot lastIndexOf is -1, so the whole name is used
                    // and the type may be null.
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1); //$NON-NLS-1$
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.quadenex.autodrawone.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, type);
                }
                // Any failure, such as no app for the type or a path outside the provider's
                // configured roots, is printed and swallowed.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
