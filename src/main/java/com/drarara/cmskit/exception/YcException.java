/*
 * Checked exception that carries a separate userMessage for display alongside the ordinary
 * Throwable message; each constructor decides whether the two texts are the same or differ.
 */
package com.drarara.cmskit.exception;

public class YcException extends Exception{
    /**
     * 界面显示给用户的消息
     */
    public String userMessage;


    public String getUserMessage(){
       return this.userMessage;
    }

    public YcException(String userMessage)
    {
        super(userMessage);
        this.userMessage = userMessage;
    }

    /**
     * Only the cause is set here, so userMessage stays null and getUserMessage returns null.
     */
    public YcException(Throwable cause)
    {
        super(cause);
    }

    public YcException(String message,String userMessage)
    {
        super(message);
        this.userMessage = userMessage;
    }

    public YcException(String userMessage,Throwable cause)
    {
        super(userMessage,cause);
        this.userMessage = userMessage;
    }

    public YcException(String message,Throwable cause,String userMessage)
    {
        super(message,cause);
        this.userMessage = userMessage;
    }

}
