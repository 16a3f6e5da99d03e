/*
 * Carries an operation's outcome: a success flag, a message and an untyped result value.
 */
package com.telsalio.yoldas.entities;

public class OperationResult {
    private boolean _resultStatus;
    private String _message;
    private Object _resultValue;

    /**
     * All fields keep their defaults: status false, message and value null.
     */
    public OperationResult(){

    }

    /**
     * Package-private; the status stays false.
     */
    OperationResult(Object resultValue){
        this._resultValue = resultValue;
    }

    OperationResult(String message,Object resultValue){
        this._message = message;
        this._resultValue = resultValue;
    }

    /**
     * Only public constructor besides the empty one that sets all three fields.
     */
    public OperationResult(boolean resultStatus,String message,Object resultValue){
        this._message = message;
        this._resultValue = resultValue;
        this._resultStatus = resultStatus;
    }

    public boolean get_resultStatus() {
        return _resultStatus;
    }

    public void set_resultStatus(boolean _resultStatus) {
        this._resultStatus = _resultStatus;
    }

    public String get_message() {
        return _message;
    }

    public void set_message(String _message) {
        this._message = _message;
    }

    /**
     * Returned as Object, so callers must cast it to the type they expect.
     */
    public Object get_resultValue() {
        return _resultValue;
    }

    public void set_resultValue(Object _resultValue) {
        this._resultValue = _resultValue;
    }
}
