/*
 * An empty class: it declares no fields, methods or interfaces.
 */
package com.lanvavik.demoAdmin.Models;

public class StudentSearchModel {

}
