package com.bralador.mobile.tdacommon.analytics

import com.bralador.mobile.util.TDALog
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

/**
 * Runs eventFunction on one background thread per instance, in queue order. The thread exits after
 * timeoutInSeconds without events, and the next add starts a new one.
 */
class BlockingQueueProcessor<T: Any>(private val name: String, private val eventFunction: (T) -> Unit, private val timeoutInSeconds: Long = 5): Any() {

  companion object {
    private const val TAG = "BlockingQueueProcessor"
  }

  enum class State {
    IDLE,
    WAITING,
    PROCESSING
  }

  var state = State.IDLE
    private set

  @Volatile
  private var thread : Thread? = null
  private val queue = LinkedBlockingDeque<T>()

  @Throws(InterruptedException::class)
  fun addSync(event: T) {
    // The event is queued before the thread check, so a thread that is already running, or one
    // started here, picks it up.
    queue.put(event)

    // Running in the same synchronize block to avoid thread issues with waiters in the middle of adding to the queue and starting/creating the thread, this should be the same basic steps as for a synchronized/lock-block
    if (thread == null) {
      synchronized(this) {
        createThread()
      }
    }
  }

  fun count(): Int {
    return queue.size
  }

  @Throws(InterruptedException::class)
  fun add(event: T) {
    queue.put(event)
    synchronized(this) {
      createThread()
    }
  }

  private fun createThread() {
    if (thread == null) {
      TDALog.d(TAG, "Creating $name thread!")
      state = State.WAITING
      thread = Thread(Runnable {
        // Returns only after a poll timeout or a poll error. Clearing thread afterwards lets the
        // next add create a fresh worker.
        processIndefinitely(this.queue,this.eventFunction,timeoutInSeconds, TimeUnit.SECONDS)
        synchronized(this@BlockingQueueProcessor) {
          state = State.IDLE
          thread = null
          TDALog.d(TAG, "$name thread terminating due to lack of events.")
          // An event queued after the last poll ended still needs a worker.
          if (queue.isNotEmpty()) {
            createThread()
          }
        }
      }, name)
      thread!!.start()
    }
  }

  private fun processIndefinitely(blockingQueue: BlockingQueue<T>, eventFunction: (T) -> Unit, timeout: Long, timeUnit: TimeUnit) {
    var thereAreMoreEvents = true
    while(thereAreMoreEvents) {
      state = State.WAITING
      try {
        // A null result means the queue stayed empty for the whole timeout, 5 seconds by default.
        val event = blockingQueue.poll(timeout, timeUnit)
        if (event != null) {
          // There was an event in the buffer ready for us to use!
          state = State.PROCESSING
          // A failing event is logged and skipped, so later events still run.
          try {
            eventFunction.invoke(event)
          }
          catch (ex: Exception) {
            TDALog.e(TAG, "Error processing event for $name: $ex")
          }
        }
        else {
          // Looks like we timed out so the event is nil, so let's be done taking more!
          // This will terminate the while loop and allow the queue processing to exit, but we'll indicate this has happened, so if we get more events we can pick it back up again!
          thereAreMoreEvents = false
        }
      }
      catch(ex: Exception) {
        // This would indicate an error occurred which is ok to "Halt" the processing of events
        TDALog.e(TAG, "Error processing queue for $name: $ex")
        // Any poll error, such as an interrupt, ends this worker. State still returns to IDLE and
        // thread is cleared.
        break
      }
    }
  }
}
