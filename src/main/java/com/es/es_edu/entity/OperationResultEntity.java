/*
 * Carries an operation's status text and the name of which operation it was, as a pair of mutable
 * strings.
 */
package com.es.es_edu.entity;

public class OperationResultEntity {
	private String operationStates;
	private String witchOperation;
	
	/**
	 * Neither argument is checked, so null or empty values pass straight through to the getters
	 * unchanged.
	 */
	public OperationResultEntity(String operationStates, String witchOperation) {
		this.operationStates = operationStates;
		this.witchOperation = witchOperation;
	}
	public String getOperationStates() {
		return operationStates;
	}
	public void setOperationStates(String operationStates) {
		this.operationStates = operationStates;
	}
	public String getWitchOperation() {
		return witchOperation;
	}
	public void setWitchOperation(String witchOperation) {
		this.witchOperation = witchOperation;
	}
	
	
}
