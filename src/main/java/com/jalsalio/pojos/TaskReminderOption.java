package com.jalsalio.pojos;

/**
 * A selectable reminder offset, shown by its name.
 */
public class TaskReminderOption {
  
  private String reminderName;
  private int reminderDelta;
  
  /**
   * Class to define new reminder options. 
   * @param reminderName Name as it will be displayed
   * @param deltaTimeInMinutes Time delta in minutes
   */
  public TaskReminderOption(String reminderName, int deltaTimeInMinutes) {
    this.reminderName = reminderName;
    reminderDelta = deltaTimeInMinutes;
  }
  
  /**
   * @return minutes delta for this item 
   */
  public int getDeltaTimeInMinutes(){
    return reminderDelta;
  }
  
  /**
   * @return name as it will be displayed
   */
  public String getReminderName() {
    return reminderName;
  }

  @Override
  public String toString() {
    // Returns the display name, so adapters that call toString show it directly.
    return reminderName;
  }
}
