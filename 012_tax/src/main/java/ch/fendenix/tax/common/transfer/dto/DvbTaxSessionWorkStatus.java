package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Thread-safe progress status. Every read and write of the state goes through the lock on mutex,
 * and each setter fires a PropertyChangeEvent while holding that lock.
 */
public class DvbTaxSessionWorkStatus implements Serializable
{
	public static final String			PERCENTAGE_DONE_PROP				= "tmoSessionWorkStatus-workPercentageDone";

	public static final String			TOTAL_PERCENTAGE_DONE_PROP			= "tmoSessionWorkStatus-totalWorkPercentageDone";

	public static final String			TIME_REMAINING_PROP					= "tmoSessionWorkStatus-timeRemaining";

	public static final String			TOTAL_TIME_EXPECTED_PROP			= "tmoSessionWorkStatus-totalTimeExpected";

	public static final String			TOTAL_STEPS_PROP					= "tmoSessionWorkStatus-totalSteps";

	public static final String			JOB_NAME_PROP						= "tmoSessionWorkStatus-pendingJob";

	public static final String			STEP_PROP							= "tmoSessionWorkStatus-actualStep";

	/** serial version id */
	private static final long			serialVersionUID					= 1L;

	/**
	 * The lock object and the state holder are the same object, so the fields are only ever
	 * accessed under that one lock.
	 */
	private MutableStateHolder			mutex								= new MutableStateHolder();

	/**
	 * PropertyChangeSupport
	 */
	private final PropertyChangeSupport	propertyChangeSupport				= new PropertyChangeSupport(this);

	/**
	 * Sets the WorkProgress
	 * 
	 * @param workProgress
	 *            the workProgress to set (in percentage)
	 * @throws InterruptedException
	 */
	public void setWorkPercentageDone(final int workProgress) throws InterruptedException
	{
		// Every setter first throws InterruptedException if the calling thread is interrupted, so
		// an interrupted job stops at its next progress update. This check does not clear the
		// interrupt flag.
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			// The old value is boxed to Object, so the event carries both values and
			// PropertyChangeSupport fires nothing when old and new are equal.
			final Object oldValue = this.mutex.workPercentageDone;
			this.mutex.workPercentageDone = workProgress;
			this.propertyChangeSupport.firePropertyChange(
				DvbTaxSessionWorkStatus.PERCENTAGE_DONE_PROP,
				oldValue,
				workProgress);
		}
	}

	/**
	 * Sets the totalWorkPercentageDone
	 * 
	 * @param totalWorkPercentageDone
	 *            the totalWorkPercentageDone to set
	 * @throws InterruptedException
	 */
	public void setTotalWorkPercentageDone(final int totalWorkPercentageDone) throws InterruptedException
	{
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			final Object oldValue = this.mutex.totalWorkPercentageDone;
			this.mutex.totalWorkPercentageDone = totalWorkPercentageDone;
			this.propertyChangeSupport.firePropertyChange(
				DvbTaxSessionWorkStatus.TOTAL_PERCENTAGE_DONE_PROP,
				oldValue,
				totalWorkPercentageDone);
		}
	}

	/**
	 * Sets the TimeRemaining
	 * 
	 * @param secondsRemaining
	 *            the timeRemaining to set (in seconds)
	 * @throws InterruptedException
	 */
	public void setTimeRemaining(final int secondsRemaining) throws InterruptedException
	{
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			final Object oldValue = this.mutex.timeRemaining;
			this.mutex.timeRemaining = secondsRemaining;
			this.propertyChangeSupport.firePropertyChange(
				DvbTaxSessionWorkStatus.TIME_REMAINING_PROP,
				oldValue,
				secondsRemaining);
		}
	}

	/**
	 * Sets the pendingJob
	 * 
	 * @param job
	 *            the pendingJob to set
	 * @throws InterruptedException
	 */
	public void setPendingJob(final String job) throws InterruptedException
	{
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			final Object oldValue = this.mutex.pendingJob;
			this.mutex.pendingJob = job;
			this.propertyChangeSupport.firePropertyChange(DvbTaxSessionWorkStatus.JOB_NAME_PROP, oldValue, job);
		}
	}

	/**
	 * Sets the totalTimeExpected
	 * 
	 * @param timeExp
	 *            the totalTimeExpected to set
	 * @throws InterruptedException
	 */
	public void setTotalTimeExpected(final int timeExp) throws InterruptedException
	{
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			final Object oldValue = this.mutex.totalTimeExpected;
			this.mutex.totalTimeExpected = timeExp;
			this.propertyChangeSupport.firePropertyChange(
				DvbTaxSessionWorkStatus.TOTAL_TIME_EXPECTED_PROP,
				oldValue,
				timeExp);
		}
	}

	/**
	 * Sets the totalSteps
	 * 
	 * @param steps
	 *            the totalSteps to set
	 * @throws InterruptedException
	 */
	private void setTotalSteps(final int steps) throws InterruptedException
	{
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			final Object oldValue = this.mutex.totalSteps;
			this.mutex.totalSteps = steps;
			this.propertyChangeSupport.firePropertyChange(DvbTaxSessionWorkStatus.TOTAL_STEPS_PROP, oldValue, steps);
		}
	}

	/**
	 * Sets the actualStep
	 * 
	 * @param step
	 *            the actualStep to set
	 * @throws InterruptedException
	 */
	private void setActualStep(final int step) throws InterruptedException
	{
		this.checkForInterrupt();
		synchronized (this.mutex)
		{
			final Object oldValue = this.mutex.actualStep;
			this.mutex.actualStep = step;
			this.propertyChangeSupport.firePropertyChange(DvbTaxSessionWorkStatus.STEP_PROP, oldValue, step);
		}
	}

	/**
	 * Sets an actual step for the work in progress. Steps range from 1 to totalSteps.
	 * 
	 * @param actualStep
	 *            the actual step of the work
	 * @param totalSteps
	 *            number of steps of the work
	 * @throws InterruptedException
	 */
	public void setStep(final int actualStep, final int totalSteps) throws InterruptedException
	{
		// Both values must be at least 1 and actualStep may not exceed totalSteps. For example (3,
		// 5) is accepted, while (0, 5) and (6, 5) throw ApplicationException.
		this.checkForInterrupt();
		if (actualStep <= 0 || totalSteps <= 0)
			throw new ApplicationException("WorkStatus Steps nicht korrekt definiert!");

		if (actualStep > totalSteps)
			throw new ApplicationException(
				"WorkStatus Steps nicht korrekt definiert! Actual: " + actualStep + "of Total: "
					+ totalSteps);

		// Holding the lock across both calls means no reader sees the new total with the old step.
		// The inner setters take the same lock again, which is allowed because Java locks are
		// reentrant.
		synchronized (this.mutex)
		{
			this.setTotalSteps(totalSteps);
			this.setActualStep(actualStep);
		}
	}

	private void checkForInterrupt() throws InterruptedException
	{
		if (Thread.currentThread().isInterrupted())
			throw new InterruptedException("Current thread has been interupted: abording operation");
	}

	/**
	 * @return the workProgress
	 */
	public int getWorkPercentageDone()
	{
		synchronized (this.mutex)
		{
			return this.mutex.workPercentageDone;
		}
	}

	/**
	 * @return the timeRemaining
	 */
	public int getTimeRemaining()
	{
		synchronized (this.mutex)
		{
			return this.mutex.timeRemaining;
		}
	}

	/**
	 * @return the pendingJob
	 */
	public String getPendingJob()
	{
		synchronized (this.mutex)
		{
			return this.mutex.pendingJob;
		}
	}

	/**
	 * @return the timeExpected
	 */
	public int getTotalTimeExpected()
	{
		synchronized (this.mutex)
		{
			return this.mutex.totalTimeExpected;
		}
	}

	/**
	 * @return the actualStep
	 */
	public int getActualStep()
	{
		synchronized (this.mutex)
		{
			return this.mutex.actualStep;
		}
	}

	/**
	 * @return the totalSteps
	 */
	public int getTotalSteps()
	{
		synchronized (this.mutex)
		{
			return this.mutex.totalSteps;
		}
	}

	/**
	 * @return the totalWorkPercentageDone
	 */
	public int getTotalWorkPercentageDone()
	{
		synchronized (this.mutex)
		{
			return this.mutex.totalWorkPercentageDone;
		}
	}

	public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
	{
		this.propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
	{
		this.propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	private class MutableStateHolder implements Serializable
	{
		/** serial version id */
		private static final long	serialVersionUID		= 1L;

		private int					workPercentageDone		= 0;

		private int					totalWorkPercentageDone	= 0;

		/**
		 * -1 means no expected time has been set yet.
		 */
		private int					totalTimeExpected		= -1;

		/**
		 * Starts at step 1 of 1, which fits the 1..totalSteps range that setStep enforces.
		 */
		private int					actualStep				= 1;

		private int					totalSteps				= 1;

		private int					timeRemaining			= 0;

		private String				pendingJob				= null;

		public MutableStateHolder()
		{
		}

	}
}
