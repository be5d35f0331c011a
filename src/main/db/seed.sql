-- Seed data for the demo centre, centre code "000" (load after schema.sql).
-- The admin logs in with phone 5550000001 / password admin123. Its licence (`till`) lies in the
-- past on purpose: the licence check at login refuses it, and that is meant to stay so.

USE demo_login;

INSERT INTO version (centerCode, userType, version) VALUES ('000', 0, 1);

INSERT INTO successpointLogin (userName, password, db, userType, centerCode, deleted, till) VALUES
  ('5550000001', 'admin123', 'demo_center', 0, '000', 0, '2020-01-01'),
  ('5550000101', '4821',     'demo_center', 2, '000', 0, NULL);

INSERT INTO messageCount (centerCode, maxCount, sendCount) VALUES ('000', 100, 0);

INSERT INTO managerInfo (phoneNo, userName, loginPassword, centerName, userImage,
                         recoveryQuestion, recoveryAnswer, add1, add2, add3, dbName) VALUES
  ('5550000001', 'Demo Admin', 'admin123', 'Demo Coaching Centre', '',
   'What is the name of your first school?', 'demo school',
   '12 Example Road', 'Near City Park', 'Demo Town 000000', 'demo_center');

INSERT INTO allstudent (centerCode, count) VALUES ('000', 0);

USE demo_center;

INSERT INTO HEADER (header1, header2, header3, header4, header5) VALUES
  ('DEMO COACHING CENTRE', '12 Example Road', 'Near City Park', 'Demo Town 000000', 'Ph: 5550000001');

INSERT INTO RECEPTIONINFO (phoneNo, userName, recoveryQuestion, recoveryAnswer, deleted) VALUES
  ('5550000001', 'Demo Admin', 'What is the name of your first school?', 'demo school', 0);

INSERT INTO CLASS (no, classCode, className, centerCode, deleted) VALUES
  (1, '000001', 'CLASS 10', '000', 0);

INSERT INTO SUBJECT (no, subjectCode, subjectName, classCode, batchFee, feeType, createdOn, createdBy, centerCode, deleted) VALUES
  (1, 'S000001', 'MATHEMATICS', '000001', 1000, 0, '2024-01-01 10:00:00', '5550000001', '000', 0);

INSERT INTO TEACHER (no, teacherCode, teacherName, phoneNo, emailId, imagePath, payType, monthly,
                     createdBy, centerCode, lastPaymentDate, joiningDate, paidTill) VALUES
  (1, 'T000001', 'Demo Teacher', '5550000101', 'teacher@example.com', '', 1, 8000,
   '5550000001', '000', '2024-01-01', '2024-01-01', '2024-01-01');

INSERT INTO TEACHERLOGIN (phoneNo, password, teacherCode) VALUES ('5550000101', '4821', 'T000001');

USE demo_register;

INSERT INTO register (studentName, fatherName, studentPhone, fatherPhone, location,
                      registerDate, registerTime, centerCode, deleted) VALUES
  ('Asha Demo', 'Ravi Demo', '5550000201', '5550000202', 'Demo Town', '2024-01-10', '10:30 AM', '000', 0),
  ('Vikram Demo', 'Suresh Demo', '5550000203', '5550000204', 'Demo Town', '2024-01-11', '04:15 PM', '000', 0);
