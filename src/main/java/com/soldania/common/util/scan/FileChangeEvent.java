/*
 * Event naming one file and whether it was added, removed or modified.
 */
package com.soldania.common.util.scan;

import com.soldania.common.util.CodeUtils;
import com.soldania.common.util.annotation.StringPart;

import java.io.File;
import java.util.EventObject;

public class FileChangeEvent extends EventObject {

	private static final long serialVersionUID = 7797954953098689601L;
	@StringPart
	private final File m_source;
	@StringPart
	private final Type m_type;

	public FileChangeEvent(File source, Type type) {
		super(source);

		m_source = source;
		m_type = type;
	}

	public File getFile() {
		return m_source;
	}

	public Type getType() {
		return m_type;
	}

	public enum Type {
		ADD, REMOVE, MODIFY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return CodeUtils.toStringByAnnotation(this);
	}
}
