/*
 * Carries one command's code, message and payload, fixed by the constructor and exposed only
 * through getters; toString joins them with " | " for logging.
 */
package com.welsaren.agent.vo;

import java.io.Serializable;

/**
 * Command sent by the master to the agent: a code of ICommandTypes, an optional message and an
 * optional payload of any type.
 */
public class CommandEvent implements Serializable {

	/**
	 * Both ends must share this value, since Java serialization rejects a class whose
	 * serialVersionUID differs.
	 */
	static final long serialVersionUID = 10485762;

	private Integer code;
	private String message;
	private Object data;

	public CommandEvent(Integer code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		final String TAB = " | ";
		return "[CommandEvent : " + super.toString() + TAB +
			"code = " + this.code + TAB +
			"message = " + this.message + TAB +
			"data = " + this.data + TAB +
			" ]";
	}
}
