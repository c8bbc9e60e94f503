package com.fenvatia.aipim.m.engine;

/**
 * 识别引擎常量（BARecognize 只用作字段类型）。
 */
public class OcrEngineConstant {
}
