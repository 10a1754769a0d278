/*
 * Id and name of a homework task, fixed by the constructor; TaskItem extends it without adding
 * fields.
 */
package model;

/**
 * A homework task (id and name).
 */
public class TaskEntity {

    private String taskId;
    private String taskName;

    public TaskEntity(String taskId, String taskName) {
        this.taskId = taskId;
        this.taskName = taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }
}
