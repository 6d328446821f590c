create table newsletter_Addresse (
	addresseId BIGINT not null primary key,
	uuid VARCHAR(75),
	groupId BIGINT,
	companyId BIGINT,
	userId BIGINT,
	userName VARCHAR(75),
	createDate TIMESTAMP,
	modifiedDate TIMESTAMP,
	name VARCHAR(255),
	surname VARCHAR(255),
	email VARCHAR(255),
	languageId VARCHAR(75),
	gender VARCHAR(75),
	addressCity VARCHAR(255),
	birthDate TIMESTAMP,
	active BOOLEAN
);

create table newsletter_Bulletin (
	bulletinId BIGINT not null primary key,
	uuid VARCHAR(75),
	groupId BIGINT,
	companyId BIGINT,
	userId BIGINT,
	userName VARCHAR(75),
	createDate TIMESTAMP,
	modifiedDate TIMESTAMP,
	name VARCHAR(4000),
	subject VARCHAR(4000),
	body CLOB,
	assetTitle VARCHAR(4000),
	assetDescription CLOB,
	typeSettings CLOB,
	assetImage VARCHAR(4000),
	assetVisible BOOLEAN,
	assetPublishDate TIMESTAMP,
	assetStatus INTEGER,
	assetStatusByUserId BIGINT,
	assetStatusByUserName VARCHAR(75),
	assetStatusDate TIMESTAMP
);

create table newsletter_Mailing (
	mailingId BIGINT not null primary key,
	groupId BIGINT,
	companyId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP,
	modifiedDate TIMESTAMP,
	bulletinId BIGINT,
	name VARCHAR(255),
	email VARCHAR(255),
	emailName VARCHAR(255),
	task VARCHAR(255),
	startDate TIMESTAMP,
	shippingSize INTEGER,
	status INTEGER,
	scheduled BOOLEAN
);

create table newsletter_Mailings_Addresses (
	mailingId BIGINT not null,
	addresseId BIGINT not null,
	primary key (mailingId, addresseId)
);

create table newsletter_MailEntry (
	mailEntryId BIGINT not null primary key,
	groupId BIGINT,
	companyId BIGINT,
	mailingId BIGINT,
	addresseId BIGINT,
	email VARCHAR(255),
	bulletinUuid VARCHAR(75),
	sending BOOLEAN,
	sendDate TIMESTAMP
);

create table newsletter_MailingLog (
	mailingLogId BIGINT not null primary key,
	groupId BIGINT,
	companyId BIGINT,
	createDate TIMESTAMP,
	mailingId BIGINT,
	mailingName VARCHAR(255),
	addresseId BIGINT,
	email VARCHAR(255),
	sent BOOLEAN
);
