/*
 * Callbacks for an export's outcome: encode failure, saved file Uri, and error reports raised or
 * dismissed.
 */
package save.feedback;

import android.net.Uri;

import app.editor.BaseTranscodeTask;

public interface FeedbackListener {
  void onEncodeFailure(int errorMessage, BaseTranscodeTask baseTask);
  void onFileSaved(Uri destinationFileUri);
  void onErrorReported(ErrorReporter reporter);
  void onErrorDismissed(ErrorReporter reporter);
}
