-- Schema for the admin app's three databases, built from the SQL in src/main/java.
--   demo_login    : LoginDatabase (and Database before a centre is chosen: managerInfo)
--   demo_center   : the centre's own database (managerInfo.dbName)
--   demo_register : RegistrationDatabase (Firebase node /register)
--
-- sql_mode: left as the server's default (STRICT_TRANS_TABLES, ERROR_FOR_DIVISION_BY_ZERO,
-- NO_AUTO_CREATE_USER, NO_ENGINE_SUBSTITUTION). It has no ONLY_FULL_GROUP_BY, so the queries
-- that select columns outside GROUP BY run as written (with ONLY_FULL_GROUP_BY these 8 fail:
-- BatchWiseReport, ClassWiseReport, TeacherWiseReport, MonthlyReport x3, TeacherInfo,
-- PendingFeeList, TeacherPaymentPercentage). STRICT_TRANS_TABLES
-- is kept (Connector/J 5.1 adds it to the session anyway); every write the app makes passes
-- under it: numbers go through setInt/setFloat, dates as 'yyyy-MM-dd' strings into DATE/DATETIME
-- columns, and every column an insert leaves out is nullable or has a DEFAULT.
-- So no SET GLOBAL sql_mode is needed.
--
-- Table names are case-sensitive on this server: they are spelled exactly as the queries spell
-- them. Primary keys: `no`/`receiptNo` where the code has one. AUTO_INCREMENT where an insert
-- leaves it out; a plain INT where the code writes max(no)+1 itself. Tables whose code names no
-- key have no primary key (a key there could refuse rows the app legitimately writes).

DROP DATABASE IF EXISTS demo_login;
DROP DATABASE IF EXISTS demo_center;
DROP DATABASE IF EXISTS demo_register;

CREATE DATABASE demo_login    CHARACTER SET utf8mb4;
CREATE DATABASE demo_center   CHARACTER SET utf8mb4;
CREATE DATABASE demo_register CHARACTER SET utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- demo_login
-- ---------------------------------------------------------------------------------------------
USE demo_login;

-- Login: select version from version where centerCode = ? and userType = 0
CREATE TABLE version (
  centerCode VARCHAR(20) NOT NULL,
  userType   INT NOT NULL,
  version    INT NOT NULL,
  PRIMARY KEY (centerCode, userType)
);

-- The login table (Firebase key `login`). userType: 0 admin, 1 receptionist, 2 teacher, 3 student.
-- Login reads dateDiff(till,now()) and till; AddStudent and AddTeacher insert without till;
-- AddStudent inserts without deleted.
CREATE TABLE successpointLogin (
  userName   VARCHAR(50)  NOT NULL,
  password   VARCHAR(100) NOT NULL,
  db         VARCHAR(64)  NULL,
  userType   INT          NOT NULL DEFAULT 0,
  centerCode VARCHAR(20)  NULL,
  deleted    INT          NOT NULL DEFAULT 0,
  till       DATE         NULL
);

-- Login: sendCount = sendCount + ?, then maxCount, sendCount.
CREATE TABLE messageCount (
  centerCode VARCHAR(20) NOT NULL,
  maxCount   INT NOT NULL DEFAULT 0,
  sendCount  INT NOT NULL DEFAULT 0,
  PRIMARY KEY (centerCode)
);

-- CenterChoice reads it (through Database, before a centre is chosen); Setting updates it.
CREATE TABLE managerInfo (
  phoneNo          VARCHAR(20)  NOT NULL,
  userName         VARCHAR(100) NULL,
  loginPassword    VARCHAR(100) NULL,
  centerName       VARCHAR(255) NULL,
  userImage        VARCHAR(500) NULL,
  recoveryQuestion VARCHAR(255) NULL,
  recoveryAnswer   VARCHAR(255) NULL,
  add1             VARCHAR(255) NULL,
  add2             VARCHAR(255) NULL,
  add3             VARCHAR(255) NULL,
  dbName           VARCHAR(64)  NOT NULL,
  PRIMARY KEY (phoneNo, dbName)
);

-- AddStudent: select max(count) ... ; update allstudent set count = count+1 where centerCode = ?
CREATE TABLE allstudent (
  centerCode VARCHAR(20) NOT NULL,
  count      INT NOT NULL DEFAULT 0,
  PRIMARY KEY (centerCode)
);

-- ---------------------------------------------------------------------------------------------
-- demo_center
-- ---------------------------------------------------------------------------------------------
USE demo_center;

-- AddClass writes max(no)+1.
CREATE TABLE CLASS (
  no         INT NOT NULL,
  classCode  VARCHAR(30)  NOT NULL,
  className  VARCHAR(100) NOT NULL,
  centerCode VARCHAR(20)  NULL,
  deleted    INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- AddClass/AddSubject write max(no)+1; only AddClass sets createdOn.
CREATE TABLE SUBJECT (
  no          INT NOT NULL,
  subjectCode VARCHAR(30)  NOT NULL,
  subjectName VARCHAR(100) NOT NULL,
  classCode   VARCHAR(30)  NULL,
  batchFee    INT NOT NULL DEFAULT 0,
  feeType     INT NOT NULL DEFAULT 0,
  createdOn   DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  createdBy   VARCHAR(20)  NULL,
  centerCode  VARCHAR(20)  NULL,
  deleted     INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- AddBatch writes max(no)+1. teacherCode 'NA' (or NULL) = no teacher. sTime/eTime "hh:mm AM".
CREATE TABLE BATCH (
  no               INT NOT NULL,
  batchCode        VARCHAR(30)  NOT NULL,
  batchDescription VARCHAR(255) NULL,
  subjectCode      VARCHAR(30)  NULL,
  teacherCode      VARCHAR(30)  NULL,
  createdBy        VARCHAR(20)  NULL,
  centerCode       VARCHAR(20)  NULL,
  sTime            VARCHAR(20)  NULL,
  eTime            VARCHAR(20)  NULL,
  deleted          INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- AddBatch/UpdateBatch write max(no)+1.
CREATE TABLE BATCHDAYS (
  no        INT NOT NULL,
  bDayCode  VARCHAR(30) NULL,
  batchCode VARCHAR(30) NULL,
  day       VARCHAR(20) NULL,
  sTime     VARCHAR(20) NULL,
  eTime     VARCHAR(20) NULL,
  PRIMARY KEY (no)
);

-- AddTeacher writes max(no)+1. payType 0 = percentage, 1 = monthly.
-- balance/advance are read by the payment screens but not written by AddTeacher;
-- aboutAvail and the "about" fields are written by UpdateAboutTeacher.
CREATE TABLE TEACHER (
  no              INT NOT NULL,
  teacherCode     VARCHAR(30)  NOT NULL,
  teacherName     VARCHAR(100) NULL,
  phoneNo         VARCHAR(20)  NULL,
  emailId         VARCHAR(100) NULL,
  imagePath       VARCHAR(500) NULL,
  payType         INT NOT NULL DEFAULT 0,
  monthly         INT NOT NULL DEFAULT 0,
  createdBy       VARCHAR(20)  NULL,
  centerCode      VARCHAR(20)  NULL,
  lastPaymentDate DATE NULL,
  joiningDate     DATE NULL,
  paidTill        DATE NULL,
  balance         INT NOT NULL DEFAULT 0,
  advance         CHAR(1) NOT NULL DEFAULT 'N',
  deleted         INT NOT NULL DEFAULT 0,
  aboutAvail      INT NOT NULL DEFAULT 0,
  qualification   VARCHAR(255) NULL,
  experiance      VARCHAR(255) NULL,
  specilization   VARCHAR(255) NULL,
  teacherSubjects VARCHAR(255) NULL,
  PRIMARY KEY (no)
);

-- AddTeacher: insert into TEACHERLOGIN (phoneNo,password,teacherCode)
CREATE TABLE TEACHERLOGIN (
  phoneNo     VARCHAR(20)  NULL,
  password    VARCHAR(100) NULL,
  teacherCode VARCHAR(30)  NULL
);

-- Inserts leave `no` out. percentage: setInt (setFloat in UpdateBatch), read with getInt.
CREATE TABLE TEACHERBATCH (
  no          INT NOT NULL AUTO_INCREMENT,
  teacherCode VARCHAR(30) NULL,
  batchCode   VARCHAR(30) NULL,
  deleted     INT NOT NULL DEFAULT 0,
  percentage  INT NOT NULL DEFAULT 0,
  centerCode  VARCHAR(20) NULL,
  joiningDate DATE NULL,
  lastPaid    DATE NULL,
  PRIMARY KEY (no)
);

-- The payment screens write max(receiptNo)+1; AddTeacher inserts opening rows without a
-- receiptNo (one per batch), hence AUTO_INCREMENT. absTime: written as 'yyyy-MM-dd', or
-- defaulted when AddTeacher leaves it out.
CREATE TABLE TEACHERPAYMENT (
  receiptNo            INT NOT NULL AUTO_INCREMENT,
  teacherCode          VARCHAR(30)  NULL,
  paidOn               DATE NULL,
  amount               INT NOT NULL DEFAULT 0,
  balance              INT NOT NULL DEFAULT 0,
  advance              CHAR(1) NULL,
  paidBy               VARCHAR(20)  NULL,
  centerCode           VARCHAR(20)  NULL,
  deleted              INT NOT NULL DEFAULT 0,
  balanceChanged       CHAR(1) NULL,
  balanceChangedReason VARCHAR(255) NULL,
  absTime              DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (receiptNo)
);

-- AddStudent writes no from demo_login.allstudent (max(count)+1).
-- sms: 0 = SMS on. imagePath '' = no image.
CREATE TABLE STUDENT (
  no          INT NOT NULL,
  studentCode VARCHAR(30)  NOT NULL,
  studentName VARCHAR(100) NULL,
  fatherName  VARCHAR(100) NULL,
  sPhoneNo    VARCHAR(20)  NULL,
  fPhoneNo    VARCHAR(20)  NULL,
  imagePath   VARCHAR(500) NULL,
  className   VARCHAR(100) NULL,
  centerCode  VARCHAR(20)  NULL,
  classCode   VARCHAR(30)  NULL,
  studentCard VARCHAR(50)  NULL,
  sms         INT NOT NULL DEFAULT 0,
  deleted     INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- Inserts leave `no` and lastPaidOn out.
CREATE TABLE STUDENTBATCH (
  no              INT NOT NULL AUTO_INCREMENT,
  studentCode     VARCHAR(30)  NULL,
  batchCode       VARCHAR(30)  NULL,
  fee             INT NOT NULL DEFAULT 0,
  batchFee        INT NOT NULL DEFAULT 0,
  discount        INT NOT NULL DEFAULT 0,
  discountReason  VARCHAR(255) NULL,
  balance         INT NOT NULL DEFAULT 0,
  feeType         INT NOT NULL DEFAULT 0,
  nextPaymentDate DATE NULL,
  centerCode      VARCHAR(20)  NULL,
  joiningDate     DATE NULL,
  paidTill        DATE NULL,
  advance         CHAR(1) NOT NULL DEFAULT 'N',
  lastPaidOn      DATE NULL,
  deleted         INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- FeeCollection writes max(receiptNo)+1. void/voidReason set by StudentFeeRecordDetail;
-- absTime (server clock, read by the reports through addtime(absTime,'12:30:00')) is never
-- written by the app.
CREATE TABLE STUDENTFEE (
  receiptNo           INT NOT NULL,
  studentCode         VARCHAR(30)  NULL,
  batchCode           VARCHAR(30)  NULL,
  amount              INT NOT NULL DEFAULT 0,
  payableAmount       INT NOT NULL DEFAULT 0,
  paidOn              DATE NULL,
  balance             INT NOT NULL DEFAULT 0,
  paidTo              VARCHAR(20)  NULL,
  paidBy              VARCHAR(100) NULL,
  teacher             VARCHAR(30)  NULL,
  balancedChanged     CHAR(1) NULL,
  balanceChangeAmount INT NOT NULL DEFAULT 0,
  reason              VARCHAR(255) NULL,
  nextPaymentDate     DATE NULL,
  centerCode          VARCHAR(20)  NULL,
  advance             CHAR(1) NULL,
  fromDate            DATE NULL,
  toDate              DATE NULL,
  deleted             INT NOT NULL DEFAULT 0,
  numMonths           INT NOT NULL DEFAULT 0,
  shared              INT NOT NULL DEFAULT 0,
  payMode             VARCHAR(50)  NULL,
  void                INT NOT NULL DEFAULT 0,
  voidReason          VARCHAR(255) NULL,
  absTime             DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (receiptNo)
);

-- Payment/Expanses inserts without `no`; Reports/Expanses orders by no.
CREATE TABLE EXPANSES (
  no          INT NOT NULL AUTO_INCREMENT,
  expanseDate DATE NULL,
  expanseTime VARCHAR(20)  NULL,
  amount      INT NOT NULL DEFAULT 0,
  reason      VARCHAR(255) NULL,
  expanseBy   VARCHAR(20)  NULL,
  PRIMARY KEY (no)
);

-- Read only here (written by another app). attendance holds JSON.
CREATE TABLE ATTENDANCE (
  no             INT NOT NULL AUTO_INCREMENT,
  attendanceDate DATE NULL,
  batchCode      VARCHAR(30) NULL,
  attendance     TEXT NULL,
  PRIMARY KEY (no)
);

-- AddEnquiry inserts without no and enquirydate.
CREATE TABLE ENQUIRY (
  no          INT NOT NULL AUTO_INCREMENT,
  studentName VARCHAR(100) NULL,
  enquiry     TEXT NULL,
  phoneNo     VARCHAR(20)  NULL,
  centerCode  VARCHAR(20)  NULL,
  createdby   VARCHAR(100) NULL,
  enquirydate DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (no)
);

-- ReceiptHeader deletes all rows and inserts one.
CREATE TABLE HEADER (
  header1 VARCHAR(100) NULL,
  header2 VARCHAR(100) NULL,
  header3 VARCHAR(100) NULL,
  header4 VARCHAR(100) NULL,
  header5 VARCHAR(100) NULL
);

-- AddReception inserts (phoneNO,userName) only; RecoverPhone reads the recovery pair.
CREATE TABLE RECEPTIONINFO (
  phoneNo          VARCHAR(20)  NULL,
  userName         VARCHAR(100) NULL,
  recoveryQuestion VARCHAR(255) NULL,
  recoveryAnswer   VARCHAR(255) NULL,
  deleted          INT NOT NULL DEFAULT 0
);

-- LogFileAutoSync inserts (message,timing,createdby); ServerLog orders by no.
CREATE TABLE logs (
  no        INT NOT NULL AUTO_INCREMENT,
  message   TEXT NULL,
  timing    VARCHAR(30) NULL,
  createdby VARCHAR(20) NULL,
  PRIMARY KEY (no)
);

-- Insert only (CancelClassBatchScreen, CancleClassRequest).
CREATE TABLE NOTIFICATION (
  notificationType INT NOT NULL DEFAULT 0,
  batchCode        VARCHAR(30)  NULL,
  message          TEXT NULL,
  createdby        VARCHAR(100) NULL,
  createdon        DATE NULL,
  auxDate          DATE NULL
);

-- CancleClassScreen inserts without no and approved.
CREATE TABLE CANCLECLASS (
  no          INT NOT NULL AUTO_INCREMENT,
  teacherId   VARCHAR(30)  NULL,
  teacherName VARCHAR(100) NULL,
  message     TEXT NULL,
  date        DATE NULL,
  batchCode   VARCHAR(30)  NULL,
  approved    INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- Written by another app; CancleClassRequest reads and approves.
CREATE TABLE CANCELCLASSREQUEST (
  no         INT NOT NULL AUTO_INCREMENT,
  message    TEXT NULL,
  teacher    VARCHAR(100) NULL,
  sendString TEXT NULL,
  approved   INT NOT NULL DEFAULT 0,
  createdOn  DATE NULL,
  approvedBy VARCHAR(100) NULL,
  PRIMARY KEY (no)
);

-- ManageBanner inserts (imagePath,uploadDate), deletes by no.
CREATE TABLE BANNER (
  no         INT NOT NULL AUTO_INCREMENT,
  imagePath  VARCHAR(500) NULL,
  uploadDate DATE NULL,
  PRIMARY KEY (no)
);

-- Read only here (filled by another app): CallingScreen lists absences of the last 7 days.
CREATE TABLE CALLINGLIST (
  studentCode      VARCHAR(30)  NULL,
  studentName      VARCHAR(100) NULL,
  date             DATE NULL,
  studentPhone     VARCHAR(20)  NULL,
  fatherPhone      VARCHAR(20)  NULL,
  batchDescription VARCHAR(255) NULL,
  teacherName      VARCHAR(100) NULL
);

-- ---------------------------------------------------------------------------------------------
-- demo_register
-- ---------------------------------------------------------------------------------------------
USE demo_register;

-- deleted: 0 live, 1 deleted (RegisterDetails), 2 became a student (AddStudent).
CREATE TABLE register (
  no           INT NOT NULL AUTO_INCREMENT,
  studentName  VARCHAR(100) NULL,
  fatherName   VARCHAR(100) NULL,
  studentPhone VARCHAR(20)  NULL,
  fatherPhone  VARCHAR(20)  NULL,
  location     VARCHAR(255) NULL,
  registerDate DATE NULL,
  registerTime VARCHAR(20)  NULL,
  centerCode   VARCHAR(20)  NULL,
  deleted      INT NOT NULL DEFAULT 0,
  PRIMARY KEY (no)
);

-- ---------------------------------------------------------------------------------------------
-- The user the app connects with (Firebase user/pass).
-- ---------------------------------------------------------------------------------------------
CREATE USER IF NOT EXISTS 'demo'@'localhost' IDENTIFIED BY 'demo';
CREATE USER IF NOT EXISTS 'demo'@'127.0.0.1' IDENTIFIED BY 'demo';
GRANT ALL PRIVILEGES ON demo_login.*    TO 'demo'@'localhost', 'demo'@'127.0.0.1';
GRANT ALL PRIVILEGES ON demo_center.*   TO 'demo'@'localhost', 'demo'@'127.0.0.1';
GRANT ALL PRIVILEGES ON demo_register.* TO 'demo'@'localhost', 'demo'@'127.0.0.1';
FLUSH PRIVILEGES;
