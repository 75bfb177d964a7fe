/*
 * Provides one shared constant: an array of Chinese province and region names.
 */
package com.tencent.gqq2010.core.constants;

public interface IQQConstants {

	String provinceNames[] = {"江苏", "湖南", "广东", "四川", "辽宁", "湖北", "浙江", "河南", "河北", "北京", "吉林", "黑龙江", "安徽", "山东", "福建", "重庆", "上海", "江西", "陕西", "天津", "广西", "内蒙", "山西", "贵州", "云南", "香港", "新疆", "甘肃", "海南", "宁夏", "青海", "澳门", "台湾", "西藏"};
}
