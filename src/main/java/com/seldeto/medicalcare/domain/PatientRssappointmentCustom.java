/*
 * Declares an empty class with no fields or methods beyond the implicit default constructor.
 */
package com.seldeto.medicalcare.domain;

public class PatientRssappointmentCustom {

}
