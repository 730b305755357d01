/*
 * Starts a delete on a storage reference and forwards the outcome of the returned Task to a
 * BaseTask subclass. delete() wraps storageRef.delete() in a DeleteOperation and registers the
 * caller's listener on it. It then attaches four small callbacks to the Task, and each passes that
 * same operation to one BaseTask notification method: onSucceeded, onException, onComplete or
 * onFinished. The operation is returned at once, before the delete has finished.
 */
package unnamed

import com.android.storage.BaseTask
import com.android.storage.StorageTask
import com.android.storage.TaskListener
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference

/**
 * Wraps StorageReference.delete() as a StorageTask that reports through TaskListener callbacks.
 */
class FileDeleter(private val storageRef: StorageReference) {
  fun delete(listener: TaskListener?): StorageTask {
    val deleteTask = DeleteOperation(storageRef, storageRef.delete())
    // The caller's listener is registered on the operation before the Task callbacks are attached,
    // so it is already in place when any of them fires.
    deleteTask.addListener(listener)
    deleteTask.task
        .addOnSuccessListener(SuccessCallback(deleteTask))
        .addOnFailureListener(FailureCallback(deleteTask))
        .addOnCompleteListener(CompleteCallback(deleteTask))
        .addOnCanceledListener(CanceledCallback(deleteTask))

    return deleteTask
  }

  class DeleteOperation(private val storageRef: StorageReference, val task: Task<Void>) : BaseTask() {
    override fun isCancellable(): Boolean {
      return task.isComplete
    }

    /**
     * Deletion cannot be stopped through this wrapper, so it always reports false.
     */
    override fun cancel(): Boolean {
      return false
    }

    /**
     * Keyed by the reference's path, so two deletes of the same object produce the same key.
     */
    override fun getKey(): String {
      return storageRef.path
    }

    override fun isRetryable(): Boolean {
      return task.isSuccessful
    }
  }

  private class FailureCallback(private val operation: DeleteOperation) : OnFailureListener {
    override fun onFailure(e: Exception) {
      operation.onException(operation, e)
    }
  }

  private class SuccessCallback(private val operation: DeleteOperation) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
      operation.onSucceeded(operation)
    }
  }

  private class CompleteCallback(private val operation: DeleteOperation) : OnCompleteListener<Void> {
    override fun onComplete(t: Task<Void>) {
      operation.onComplete(operation)
    }
  }

  private class CanceledCallback(private val operation: DeleteOperation) : OnCanceledListener {
    override fun onCanceled() {
      operation.onFinished(operation)
    }
  }
}
