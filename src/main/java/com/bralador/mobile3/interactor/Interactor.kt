package com.bralador.mobile3.interactor

import kotlinx.coroutines.CoroutineScope

 /**
    Base abstraction for an interactor class.  An interactor represents
    a business use case and handles the "heavy lifting" between the presenter and
    the data layer.  Each interactor should do only ONE task.
    */
   interface Interactor : CoroutineScope {

       /**
       An interactor, typically created to fetch certain data, should create a Job to track and cancel
       the underlying async work. */
       fun initJob()

       /**
       Cancels any current operation associated with this interactor's job.
       It's up to subclasses to use the job as a parent for
       any coroutine.*/
       fun cancelJob()


}
