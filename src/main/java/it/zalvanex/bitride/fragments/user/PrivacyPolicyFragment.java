/*
 * Shows the privacy policy PDF for the user's default language, read from the app's internal files
 * directory. If the file is not there yet, onActivityCreated shows a progress dialog and asks
 * DownloadIntentService to fetch it to that same path. DownloadReceiver then hides the dialog and
 * loads the file once the reported progress reaches 100. fileName feeds both filePath and fileUrl,
 * so the downloaded file is exactly the one loadPdfFile looks for.
 */
package it.zalvanex.bitride.fragments.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.barteksc.pdfviewer.PDFView;

import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.fragments.support.DocumentsManualsFragment;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.services.DownloadIntentService;

import java.io.File;

public class PrivacyPolicyFragment extends BaseUserFragment {

    private Unbinder unbinder;

    @BindView(R.id.privacy_policy_pdfview) PDFView pdfView;

    public PrivacyPolicyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A copy already on disk is shown at once. Only a missing file starts the download.
        if (!loadPdfFile()) {
            showProgressDialogWithTitleAndMessage(R.drawable.icon_loading,
                    null, getString(R.string.generic_process_message));
            // new Handler() attaches to this thread's looper, so download results arrive on the
            // main thread, where views may be touched.
            DownloadIntentService.runDownload(getContext(), fileUrl(), filePath(),
                    new DownloadReceiver(new Handler()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Loads the file into pdfView if it exists and reports whether it did.
     */
    private boolean loadPdfFile() {
        File file = new File(filePath());
        if (file.exists()) {
            pdfView.fromFile(file)
                    .load();
            return true;
        }
        return false;
    }

    /**
     * Builds the name from the enum constant's string, an underscore, the language and ".pdf". For
     * language "en" it ends in "_en.pdf", so each language gets its own cached file.
     */
    private String fileName() {
        UserPreferenceController userPreferenceController = new UserPreferenceController(BitrideApplication.getInstance().getApplicationContext());
        String language = userPreferenceController.getDefaultLanguage();
        return DocumentsManualsFragment.DocumentsManualsType.PRIVACY_POLICY.toString() + "_" + language + ".pdf";
    }

    /**
     * Needs an attached fragment, because getContext() supplies the files directory.
     */
    private String filePath() {
        return getContext().getFilesDir() + File.separator + fileName();
    }

    private String fileUrl() {
        // The system property bitride.server.url replaces the default host when set, and the file
        // name is appended after a slash.
        return System.getProperty("bitride.server.url", "https://www.docs-host.example") + "/" + fileName();
    }

    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == DownloadIntentService.UPDATE_PROGRESS) {
                // Reads the progress value the service places under this key.
                int progress = resultData.getInt("download_intent_service.progress");
                // Only completion matters here. Intermediate progress values are ignored.
                // The view may be gone if the user left the screen before completion.
                if (progress == 100 && pdfView != null) {
                    hideProgressDialog();
                    loadPdfFile();
                }
            }
        }
    }
}
